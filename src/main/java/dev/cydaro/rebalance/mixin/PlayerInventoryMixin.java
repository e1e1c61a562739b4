package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enforces legality for stacks entering a player inventory on the server.
 */
@Mixin(class_1661.class)
abstract class PlayerInventoryMixin {
    @Shadow
    @Final
    public class_1657 field_7546;

    /**
     * Set while a legal stack is inserted, so it goes in as it is: a policy that replaces an item
     * with its own kind would otherwise replace it again without end.
     */
    @Unique
    private boolean cydaroRebalance$insertingLegalStack;

    /**
     * These methods are named with full descriptors so each overload is matched, and the one hook
     * covers both; insertStack has its own hook below.
     */
    @ModifyVariable(
            method = {
                    "setStack(ILnet/minecraft/item/ItemStack;)V",
                    "offerOrDrop(Lnet/minecraft/item/ItemStack;)V"
            },
            at = @At("HEAD"),
            argsOnly = true)
    private class_1799 cydaroRebalance$validateInsertion(class_1799 stack) {
        // The world is read through the owning player, and the client side skips enforcement.
        return field_7546.method_37908().field_9236
                ? stack
                : StackLegalityRuntime.enforce(stack, AcquisitionPath.INVENTORY_INSERTION).stack();
    }

    /**
     * insertStack(ItemStack) comes here too. A replaced or deleted stack is not inserted itself:
     * its legal stack goes in, and the caller's stack keeps the count that did not fit, as callers
     * that drop what is left expect.
     */
    @Inject(method = "insertStack(ILnet/minecraft/item/ItemStack;)Z", at = @At("HEAD"), cancellable = true)
    private void cydaroRebalance$insertLegalStack(int slot, class_1799 stack, CallbackInfoReturnable<Boolean> callbackInfo) {
        final class_1799 legal = cydaroRebalance$insertingLegalStack ? stack : cydaroRebalance$validateInsertion(stack);
        if (legal != stack) {
            cydaroRebalance$insertingLegalStack = true;
            callbackInfo.setReturnValue(((class_1661) (Object) this).method_7367(slot, legal));
            cydaroRebalance$insertingLegalStack = false;
            stack.method_7939(legal.method_7947());
        }
    }
}
