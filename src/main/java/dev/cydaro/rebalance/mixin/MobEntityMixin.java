package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.librarian.SearchableLibrarianData;
import dev.cydaro.rebalance.soulcontract.SoulContractManager;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1641;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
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
}
