/*
 * Replaces each stack passed to setStack on a class_2621 with the stack the legality runtime
 * returns for the inventory-insertion path.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1799;
import net.minecraft.class_2621;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_2621.class)
abstract class LootableContainerBlockEntityMixin {
    @ModifyVariable(method = "setStack", at = @At("HEAD"), argsOnly = true)
    private class_1799 cydaroRebalance$validateContainerInsertion(class_1799 stack) {
        final class_2621 self = (class_2621) (Object) this;
        // When method_10997 returns null, the stack goes in unchecked. The same happens when that
        // world has field_9236 set.
        return self.method_10997() != null && !self.method_10997().field_9236
                ? StackLegalityRuntime.enforce(stack, AcquisitionPath.INVENTORY_INSERTION).stack()
                : stack;
    }
}
