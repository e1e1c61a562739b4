/*
 * Makes every Improved Mobs difficulty lookup return the bridge's server-wide effective difficulty
 * while the override is enabled. Otherwise the original lookup runs as usual.
 */
package dev.cydaro.rebalance.mixin.improvedmobs;

import dev.cydaro.rebalance.compat.improvedmobs.ImprovedMobsDifficultyBridge;

import io.github.flemmli97.improvedmobs.api.difficulty.DifficultyFetcher;

import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DifficultyFetcher.class, remap = false)
abstract class ImprovedMobsDifficultyFetcherMixin {
    @Inject(method = "getDifficulty", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cydaroRebalance$useWorldRank(final class_3218 world, final class_243 position,
                                                        final CallbackInfoReturnable<Float> callback) {
        // When the override is off, the callback is left alone and the original position-based
        // calculation runs.
        if (ImprovedMobsDifficultyBridge.isOverrideEnabled()) {
            // The position argument is ignored, so every position in every world of the same
            // server gets the same value.
            callback.setReturnValue(ImprovedMobsDifficultyBridge.effectiveDifficulty(world.method_8503()));
        }
    }
}
