// Stand-in for Zenith's LootController (dev.shadowsoffire.apotheosis.adventure.loot.LootController): picks affixes and writes them onto loot.
package dev.shadowsoffire.apotheosis.adventure.loot;

import dev.shadowsoffire.apotheosis.adventure.affix.Affix;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixType;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_5819;

public final class LootController {
    public static class_1799 createLootItem(class_1799 stack, LootRarity rarity, class_5819 rand) {
        return createLootItem(stack, LootCategory.forItem(stack), rarity, rand);
    }

    /** Rolls one affix of each type the item can take and stores them with the rarity under affix_data. */
    public static class_1799 createLootItem(class_1799 stack, LootCategory category, LootRarity rarity, class_5819 rand) {
        if (category.isNone()) return stack;
        Set<DynamicHolder<? extends Affix>> selected = new HashSet<>();
        class_2487 affixes = new class_2487();
        // Exactly one affix of each type is rolled here, whatever the rarity, unlike Zenith, where
        // the rarity's loot rules decide how many affixes of each type an item gets.
        for (AffixType type : AffixType.values()) {
            List<DynamicHolder<? extends Affix>> available = getAvailableAffixes(stack, rarity, selected, type);
            if (available.isEmpty()) continue;
            DynamicHolder<? extends Affix> pick = available.get((int) (rand.method_43058() * available.size()));
            selected.add(pick);
            affixes.method_10548(pick.getId().toString(), (float) rand.method_43058());
        }
        if (selected.isEmpty()) throw new IllegalStateException("Failed to create a loot item: no affixes are available for " + stack);
        class_1799 result = stack.method_7972();
        class_2487 data = new class_2487();
        data.method_10582(AffixHelper.RARITY, String.valueOf(RarityRegistry.INSTANCE.getKey(rarity)));
        data.method_10566(AffixHelper.AFFIXES, affixes);
        result.method_7948().method_10566(AffixHelper.AFFIX_DATA, data);
        return result;
    }

    /** Affixes of the given type that fit the item and rarity and are not already chosen. */
    public static List<DynamicHolder<? extends Affix>> getAvailableAffixes(class_1799 stack, LootRarity rarity,
            Set<DynamicHolder<? extends Affix>> current, AffixType type) {
        LootCategory category = LootCategory.forItem(stack);
        List<DynamicHolder<? extends Affix>> result = new ArrayList<>();
        for (Affix affix : AffixRegistry.INSTANCE.getValues()) {
            DynamicHolder<? extends Affix> holder = AffixRegistry.INSTANCE.holder(affix);
            if (affix.getType() == type && affix.canApplyTo(stack, category, rarity) && !current.contains(holder)) result.add(holder);
        }
        return result;
    }
}
