/*
 * After each block state change in a chunk, asks SurveyorsMonocleManager to invalidate that chunk
 * when the block itself differs from before.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.surveyor.SurveyorsMonocleManager;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2818.class)
abstract class WorldChunkMixin {

    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void cydaroRebalance$invalidateMonocleCache(
        class_2338 position,
        class_2680 newState,
        boolean moved,
        CallbackInfoReturnable<class_2680> callback
    ) {
        class_2680 previousState = callback.getReturnValue();
        // The return value is the previous state. A null previous state skips invalidation. The
        // chunk is invalidated only when the method_26204() results of the old and new state
        // differ by reference.
        if (previousState != null && previousState.method_26204() != newState.method_26204()) {
            SurveyorsMonocleManager.invalidateChunk((class_2818) (Object) this);
        }
    }
}
