/*
 * While the GEM_RULES feature flag is enabled, interacting with Zenith's gem cutting block returns
 * a fixed result at HEAD. The block's own use handling is skipped. With the flag off, the original
 * handler runs unchanged.
 */
package dev.cydaro.rebalance.mixin.zenith;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting.GemCuttingBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GemCuttingBlock.class, remap = false)
abstract class ZenithGemCuttingBlockMixin {
    /**
     * The class-level remap is off, but onUse is a Minecraft block method, so its name must be
     * remapped for the injection to find it in production.
     */
    @Inject(method = "onUse", at = @At("HEAD"), cancellable = true, remap = true)
    private void cydaroRebalance$disableGemCuttingInteraction(final class_2680 state, final class_1937 world, final class_2338 pos,
                                                                 final class_1657 player, final class_1268 hand, final class_3965 hit, final CallbackInfoReturnable<class_1269> callback) {
        // The active config is queried on every interaction, so the flag's current state always
        // decides the outcome.
        if (ServerConfigManager.active().isEnabled(FeatureFlag.GEM_RULES)) {
            // Setting a return value on a cancellable HEAD callback cancels the method, so none of
            // the original use logic runs.
            callback.setReturnValue(class_1269.field_5814);
        }
    }
}
