/*
 * Runs the item stack of each creative inventory action packet through the stack legality check
 * before the handler reads it. When the check hands back a replacement stack, that stack is
 * written back into the packet.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityResult;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_2873;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
abstract class ServerPlayNetworkHandlerMixin {

    @Inject(method = "onCreativeInventoryAction", at = @At("HEAD"))
    private void cydaroRebalance$validateCreativeAction(
        class_2873 packet,
        CallbackInfo callbackInfo
    ) {
        StackLegalityResult result = StackLegalityRuntime.enforce(
            packet.method_12479(),
            AcquisitionPath.CREATIVE_ACTION
        );

        // This is an identity comparison. The packet is rewritten through the accessor only when
        // enforce returns a different stack object; if it returns the same instance, the packet is
        // left as it was.
        if (result.stack() != packet.method_12479()) {
            ((CreativeInventoryActionPacketAccessor) packet).cydaroRebalance$setStack(result.stack());
        }
    }
}
