// Stand-in for Zenith's Affix (dev.shadowsoffire.apotheosis.adventure.affix.Affix): a rollable item bonus with its type, categories and rarity range.
package dev.shadowsoffire.apotheosis.adventure.affix;

import dev.shadowsoffire.apotheosis.adventure.loot.LootCategory;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;

import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

public class Affix {
    private final AffixType type;
    private final Set<String> categories;
    private final class_2960 minRarity;
    private final class_2960 maxRarity;

    /** Empty categories mean every gear category; null rarity bounds mean unbounded. */
    public Affix(AffixType type, Set<String> categories, class_2960 minRarity, class_2960 maxRarity) {
        this.type = type;
        this.categories = Set.copyOf(categories);
        this.minRarity = minRarity;
        this.maxRarity = maxRarity;
    }

    public AffixType getType() { return type; }

    public boolean canApplyTo(class_1799 stack, LootCategory category, LootRarity rarity) {
        if (category.isNone() || !categories.isEmpty() && !categories.contains(category.name())) return false;
        LootRarity min = RarityRegistry.INSTANCE.getValue(minRarity);
        LootRarity max = RarityRegistry.INSTANCE.getValue(maxRarity);
        return (min == null || rarity.ordinal() >= min.ordinal()) && (max == null || rarity.ordinal() <= max.ordinal());
    }
}
