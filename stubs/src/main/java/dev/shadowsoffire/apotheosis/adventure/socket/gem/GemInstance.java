// Stand-in for Zenith's GemInstance (dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance): one socketed gem and its rarity.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.class_1799;

public record GemInstance(class_1799 gemStack, DynamicHolder<Gem> gem, DynamicHolder<LootRarity> rarity) {
    public static GemInstance of(class_1799 gemStack) {
        return new GemInstance(gemStack, GemItem.getGem(gemStack), AffixHelper.getRarity(gemStack));
    }
}
