/*
 * Replaces the stack argument of onTakeItem with the stack the legality runtime returns for the
 * crafting-or-ritual path. The rest of onTakeItem then works on that returned stack.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1734.class)
abstract class CraftingResultSlotMixin {
    @Shadow
    @Final
    private class_1657 field_7868;

    @ModifyVariable(method = "onTakeItem", at = @At("HEAD"), argsOnly = true)
    private class_1799 cydaroRebalance$validateCraftedStack(class_1799 stack) {
        // The taking player is read from the shadowed field_7868. When that player's world has
        // field_9236 set, the stack passes through unchanged.
        return field_7868.method_37908().field_9236
                ? stack
                : StackLegalityRuntime.enforce(stack, AcquisitionPath.CRAFTING_OR_RITUAL).stack();
    }
}
