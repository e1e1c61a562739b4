package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityResult;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;
import dev.cydaro.rebalance.librarian.SearchableLibrarianData;
import dev.cydaro.rebalance.soulcontract.SoulContractManager;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1641;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
abstract class MobEntityMixin {
    /**
     * The manager may return a different target than the one requested, and that returned value
     * becomes the new aggro target.
     */
    @ModifyVariable(method = "setTarget", at = @At("HEAD"), argsOnly = true)
    private class_1309 cydaroRebalance$redirectContractPetAggro(class_1309 target) {
        return SoulContractManager.redirectAggroTarget((class_1308) (Object) this, target);
    }

    /**
     * A pet under an active contract does not convert: the discard that ends a conversion would be
     * cancelled and leave two mobs. It is asked as for a never-saved entity, so any active contract
     * refuses; the game's callers handle the null.
     */
    @Inject(method = "convertTo", at = @At("HEAD"), cancellable = true)
    private void cydaroRebalance$keepContractPet(class_1299<?> type, boolean keepEquipment,
            CallbackInfoReturnable<class_1308> callbackInfo) {
        if (SoulContractManager.shouldCancelRemoval((class_1308) (Object) this, class_1297.class_5529.field_26999, Long.MIN_VALUE)) {
            callbackInfo.setReturnValue(null);
        }
    }

    /**
     * Infection converts a villager into a zombie villager; its librarian search state goes along,
     * so the cure in ZombieVillagerEntityMixin can hand it back.
     */
    @Inject(method = "convertTo", at = @At("RETURN"))
    private void cydaroRebalance$carrySearchableOffers(class_1299<?> type, boolean keepEquipment,
            CallbackInfoReturnable<class_1308> callbackInfo) {
        if (this instanceof SearchableLibrarianData source && callbackInfo.getReturnValue() instanceof class_1641 zombie) {
            ((SearchableLibrarianData) zombie).cydaroRebalance$copySearchableOffersFrom(source);
        }
    }

    /**
     * Runs once the mob has read its ArmorItems and HandItems, which happens after
     * LivingEntity.readCustomDataFromNbt returns.
     */
    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void cydaroRebalance$validateLoadedEquipment(class_2487 nbt, CallbackInfo callbackInfo) {
        final class_1308 self = (class_1308) (Object) this;
        if (self.method_37908().field_9236) {
            return;
        }
        // Every equipment slot is checked, and a slot is rewritten only when enforcement changed
        // its stack.
        for (class_1304 slot : class_1304.values()) {
            final class_1799 original = self.method_6118(slot);
            final StackLegalityResult result = StackLegalityRuntime.enforce(original, AcquisitionPath.ENTITY_EQUIPMENT_LOAD);
            if (result.changed()) {
                self.method_5673(slot, result.stack());
            }
        }
    }
}
