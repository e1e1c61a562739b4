package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Enforces legality for stacks entering a player inventory on the server.
 */
@Mixin(class_1661.class)
abstract class PlayerInventoryMixin {
    @Shadow
    @Final
    public class_1657 field_7546;

    /**
     * These methods are named with full descriptors so each overload is matched, and the one hook
     * covers every one.
     */
    @ModifyVariable(
            method = {
                    "insertStack(Lnet/minecraft/item/ItemStack;)Z",
                    "insertStack(ILnet/minecraft/item/ItemStack;)Z",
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
}
