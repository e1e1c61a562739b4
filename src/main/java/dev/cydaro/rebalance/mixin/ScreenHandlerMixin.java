/*
 * Before each onSlotClick, the whole screen handler is passed to the legality runtime for the
 * menu-transfer path. This is skipped when the clicking player's world has field_9236 set.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
abstract class ScreenHandlerMixin {
    @Inject(method = "onSlotClick", at = @At("HEAD"))
    private void cydaroRebalance$validateMenuTransfer(int slotIndex, int button, class_1713 actionType, class_1657 player, CallbackInfo callbackInfo) {
        // Because this runs at HEAD, the slots are processed before the click moves any stack.
        if (!player.method_37908().field_9236) {
            StackLegalityRuntime.processScreenHandler((class_1703) (Object) this, AcquisitionPath.MENU_TRANSFER);
        }
    }
}
