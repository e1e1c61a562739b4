package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.soulcontract.SoulContractManager;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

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
}
