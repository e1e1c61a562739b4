/*
 * When the bridge's override is on, Improved Mobs' difficulty-growth step stops adding its
 * time-based increment. It pins the stored difficulty to the bridge's effective value for the
 * server instead. The stored data is then marked dirty and the original method is cancelled.
 */
package dev.cydaro.rebalance.mixin.improvedmobs;

import dev.cydaro.rebalance.compat.improvedmobs.ImprovedMobsDifficultyBridge;

import io.github.flemmli97.improvedmobs.difficulty.DifficultyData;

import java.util.function.Function;

import net.minecraft.class_18;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DifficultyData.class, remap = false)
abstract class ImprovedMobsDifficultyDataMixin {
    /**
     * Shadowed so the injection can overwrite the stored difficulty directly.
     */
    @Shadow(remap = false) private float difficultyLevel;
    /**
     * Shadowed so the injection can record the time of this update.
     */
    @Shadow(remap = false) private long prevTime;

    /**
     * Runs at HEAD so the increment function inc is never applied while the override is on; with
     * it off, the original runs unchanged.
     */
    @Inject(method = "increaseDifficultyBy", at = @At("HEAD"), cancellable = true, remap = false)
    private void cydaroRebalance$blockTimeIncrease(final Function<Float, Float> inc, final long time, final MinecraftServer server, final CallbackInfo callback) {
        if (!ImprovedMobsDifficultyBridge.isOverrideEnabled()) return;
        this.difficultyLevel = ImprovedMobsDifficultyBridge.effectiveDifficulty(server);
        // Records the time passed to this call as the last update time, just as a completed growth
        // step would.
        this.prevTime = time;
        // Mark the saved data dirty so the overridden difficulty is persisted
        ((class_18) (Object) this).method_80();
        // Without cancelling, the original increment would still be added on top of the pinned
        // value.
        callback.cancel();
    }
}
