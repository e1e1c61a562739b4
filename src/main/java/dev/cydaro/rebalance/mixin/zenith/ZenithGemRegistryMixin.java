/*
 * Applies gem rules to every gem stack built by Zenith's gem registry, using two injections on
 * createGemStack. At HEAD, the requested rarity is replaced by ZenithGemRulesRuntime's capped
 * quality before the stack is built. At RETURN, the built stack is swapped for an empty one when
 * the runtime says that gem should be suppressed.
 */
package dev.cydaro.rebalance.mixin.zenith;

import dev.cydaro.rebalance.compat.zenith.ZenithGemRulesRuntime;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GemRegistry.class, remap = false)
abstract class ZenithGemRegistryMixin {
    /**
     * argsOnly targets the LootRarity parameter, so the whole method body sees only the capped
     * rarity.
     */
    @ModifyVariable(method = "createGemStack", at = @At("HEAD"), argsOnly = true)
    private static LootRarity cydaroRebalance$capGeneratedGemQuality(final LootRarity original) {
        return ZenithGemRulesRuntime.capGeneratedQuality(original);
    }

    /**
     * Runs after the stack is built, so suppression works no matter which rarity the cap produced.
     */
    @Inject(method = "createGemStack", at = @At("RETURN"), cancellable = true)
    private static void cydaroRebalance$suppressGemWithNoLegalQuality(final Gem gem, final LootRarity rarity,
                                                                         final CallbackInfoReturnable<class_1799> callback) {
        // The decision depends only on the gem, not on the requested rarity.
        if (ZenithGemRulesRuntime.shouldSuppressGeneratedGem(gem)) {
            // An empty stack stands in for the gem, so callers receive nothing instead of an
            // illegal gem.
            callback.setReturnValue(class_1799.field_8037);
        }
    }
}
