package dev.cydaro.rebalance.mixin.zenith;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.shadowsoffire.apotheosis.adventure.loot.LootController;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = LootController.class, remap = false)
abstract class ZenithLootControllerMixin {
    /**
     * Swaps the requested rarity before the loot item is built, so every generated item uses the
     * policy's replacement. Only the 4-argument overload is targeted (by its runtime descriptor, as
     * remap is off): the 3-argument one delegates to it, so the replacement applies once either way.
     */
    @ModifyVariable(method = "createLootItem(Lnet/minecraft/class_1799;Ldev/shadowsoffire/apotheosis/adventure/loot/LootCategory;"
            + "Ldev/shadowsoffire/apotheosis/adventure/loot/LootRarity;Lnet/minecraft/class_5819;)Lnet/minecraft/class_1799;",
            at = @At("HEAD"), argsOnly = true)
    private static LootRarity cydaroRebalance$replaceDisabledGeneratedRarity(final LootRarity original) {
        final class_2960 originalId = RarityRegistry.INSTANCE.getKey(original);
        // A rarity without a registry key has no id to look up, so it is passed through unchanged.
        if (originalId == null) {
            return original;
        }
        return ItemPolicyRuntime.generatedRarityReplacement(originalId).map(replacementId -> {
            final DynamicHolder<LootRarity> holder = RarityRegistry.byLegacyId(replacementId.toString());
            // When the configured replacement is not loaded, the original rarity is kept and an
            // error is logged rather than producing an item with no rarity.
            if (!holder.isBound()) {
                CydaroZenithRebalance.LOGGER.error("Item policy requested missing Zenith rarity {}; retaining {}.", replacementId, originalId);
                return original;
            }
            return holder.get();
        }).orElse(original);
    }
}
