/*
 * After setWorld finishes, an instance that implements class_1263 is handed to the legality
 * runtime as a container load. This happens only when the world's field_9236 flag is clear, and
 * never for class_2621 instances.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import net.minecraft.class_1263;
import net.minecraft.class_1937;
import net.minecraft.class_2586;
import net.minecraft.class_2621;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2586.class)
abstract class BlockEntityMixin {
    @Inject(method = "setWorld", at = @At("TAIL"))
    private void cydaroRebalance$validateLoadedContainer(class_1937 world, CallbackInfo callbackInfo) {
        Object self = this;
        // class_2621 instances are skipped here. LootableContainerBlockEntityMixin checks each
        // stack passed to their setStack instead.
        if (!world.field_9236 && self instanceof class_1263 inventory && !(self instanceof class_2621)) {
            StackLegalityRuntime.processInventory(inventory, AcquisitionPath.CONTAINER_LOAD);
        }
    }
}
