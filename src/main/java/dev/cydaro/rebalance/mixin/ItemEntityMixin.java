/*
 * Applies the legality runtime to item entities at two points. The stack passed to setStack is
 * replaced by its result for the item-entity-creation path. Before a player collision, the
 * entity's current stack is enforced for the pickup path. Both checks are skipped when the
 * relevant world has field_9236 set.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityResult;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
abstract class ItemEntityMixin {
    @ModifyVariable(method = "setStack", at = @At("HEAD"), argsOnly = true)
    private class_1799 cydaroRebalance$validateCreatedStack(class_1799 stack) {
        final class_1542 self = (class_1542) (Object) this;
        return self.method_37908().field_9236
                ? stack
                : StackLegalityRuntime.enforce(stack, AcquisitionPath.ITEM_ENTITY_CREATION).stack();
    }

    @Inject(method = "onPlayerCollision", at = @At("HEAD"))
    private void cydaroRebalance$validatePickup(class_1657 player, CallbackInfo callbackInfo) {
        if (player.method_37908().field_9236) {
            return;
        }
        final class_1542 self = (class_1542) (Object) this;
        final class_1799 original = self.method_6983();
        final StackLegalityResult result = StackLegalityRuntime.enforce(original, AcquisitionPath.PICKUP);
        // The new stack is stored only when the result reports a change. Because this runs at
        // HEAD, the rest of onPlayerCollision works on the legal stack.
        if (result.changed()) {
            self.method_6979(result.stack());
        }
    }
}
