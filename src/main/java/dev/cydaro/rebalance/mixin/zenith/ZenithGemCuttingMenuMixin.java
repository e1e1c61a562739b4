/*
 * Blocks Zenith's gem cutting menu while the GEM_RULES flag is enabled. Two HEAD injections cover
 * it: canUse reports false, so a menu that is already open stops being usable, and onButtonClick
 * reports false, so no cutting action runs. With the flag off, both callbacks are left untouched.
 */
package dev.cydaro.rebalance.mixin.zenith;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting.GemCuttingMenu;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GemCuttingMenu.class, remap = false)
abstract class ZenithGemCuttingMenuMixin {
    /**
     * Remapped because canUse overrides a Minecraft menu method, even though the mixin's
     * class-level remap is off.
     */
    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true, remap = true)
    private void cydaroRebalance$closeDisabledGemCuttingMenu(final class_1657 player,
                                                                final CallbackInfoReturnable<Boolean> callback) {
        // Checked on every call, so a menu opened before the flag was enabled is also rejected on
        // the next check.
        if (ServerConfigManager.active().isEnabled(FeatureFlag.GEM_RULES)) {
            callback.setReturnValue(false);
        }
    }

    /**
     * Also remapped for the same reason. Blocking at HEAD stops the click before the original
     * handler can consume any inputs.
     */
    @Inject(method = "onButtonClick", at = @At("HEAD"), cancellable = true, remap = true)
    private void cydaroRebalance$disableGemCuttingRecipe(final class_1657 player, final int id,
                                                            final CallbackInfoReturnable<Boolean> callback) {
        // Returning false reports the button click as not handled.
        if (ServerConfigManager.active().isEnabled(FeatureFlag.GEM_RULES)) {
            callback.setReturnValue(false);
        }
    }
}
