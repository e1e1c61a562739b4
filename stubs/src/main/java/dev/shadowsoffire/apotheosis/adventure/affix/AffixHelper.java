// Stand-in for Zenith's AffixHelper (dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper): reads affix data from item NBT.
package dev.shadowsoffire.apotheosis.adventure.affix;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

public final class AffixHelper {
    public static final String AFFIX_DATA = "affix_data";
    public static final String RARITY = "rarity";
    public static final String AFFIXES = "affixes";

    /** The rarity named at affix_data.rarity; an unbound holder when absent. */
    public static DynamicHolder<LootRarity> getRarity(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        if (tag == null || !tag.method_10573(AFFIX_DATA, 10)) return RarityRegistry.INSTANCE.emptyHolder();
        class_2487 data = tag.method_10562(AFFIX_DATA);
        return data.method_10573(RARITY, 8) ? RarityRegistry.byLegacyId(data.method_10558(RARITY)) : RarityRegistry.INSTANCE.emptyHolder();
    }
}
