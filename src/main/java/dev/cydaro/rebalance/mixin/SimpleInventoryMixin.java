/*
 * Replaces the stack argument of addStack and setStack with the output of the legality check, on
 * the inventory insertion path. The inventory stores whatever stack the check returns.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1277;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1277.class)
abstract class SimpleInventoryMixin {

    @ModifyVariable(
        method = {
            "addStack(Lnet/minecraft/item/ItemStack;)Lnet/minecraft/item/ItemStack;",
            "setStack(ILnet/minecraft/item/ItemStack;)V"
        },
        at = @At("HEAD"),
        argsOnly = true
    )
    private class_1799 cydaroRebalance$validateSimpleInventoryInsertion(class_1799 stack) {
        // On any thread other than the server thread, the argument passes through unchecked and
        // unchanged.
        if (!StackLegalityRuntime.isOnServerThread()) {
            return stack;
        }
        return StackLegalityRuntime
            .enforce(stack, AcquisitionPath.INVENTORY_INSERTION)
            .stack();
    }
}
