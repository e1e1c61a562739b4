/*
 * Decides whether an item stack, or an item id with its NBT, falls under a policy. Item identity
 * is checked first: an excluded id always fails, and an empty items set accepts any other id. Then
 * come a gem id read from the NBT "gem" string and a rarity read from the "affix_data" compound.
 * The generated-affix variants take the rarity as an argument instead of reading it from NBT.
 */
package dev.cydaro.rebalance.itempolicy;

import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Selectors matched against an item stack, or an item id plus its NBT. */
public record ItemPolicyMatcher(
        Set<class_2960> items,
        Set<class_2960> excludedItems,
        Set<class_2960> zenithGemIds,
        Set<class_2960> zenithRarities,
        boolean requiresAffixData) {

    public static final String GEM_KEY = "gem";
    public static final String AFFIX_DATA_KEY = "affix_data";
    public static final String RARITY_KEY = "rarity";

    /**
     * Set.copyOf makes each set unmodifiable and fails on a null set or element.
     */
    public ItemPolicyMatcher {
        items = Set.copyOf(items);
        excludedItems = Set.copyOf(excludedItems);
        zenithGemIds = Set.copyOf(zenithGemIds);
        zenithRarities = Set.copyOf(zenithRarities);
    }

    public boolean matches(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return matches(class_7923.field_41178.method_10221(stack.method_7909()), stack.method_7969());
    }

    /**
     * Checks run in order: identity, then gem, then presence of affix data, then rarity. With
     * zenithRarities non-empty and no affix_data compound, matchesIdentifierString gets null and
     * the match fails even when requiresAffixData is false.
     */
    public boolean matches(class_2960 itemId, class_2487 nbt) {
        if (!matchesItemIdentity(itemId)) {
            return false;
        }
        if (!zenithGemIds.isEmpty() && !matchesIdentifierString(nbt, GEM_KEY, zenithGemIds)) {
            return false;
        }
        class_2487 affixData = getAffixData(nbt);
        if (requiresAffixData && affixData == null) {
            return false;
        }
        return zenithRarities.isEmpty() || matchesIdentifierString(affixData, RARITY_KEY, zenithRarities);
    }

    /**
     * Used when a rarity is being generated: the rarity comes from the argument rather than affix
     * data, and requiresAffixData is not consulted.
     */
    public boolean matchesGeneratedAffix(class_1799 stack, class_2960 generatedRarity) {
        if (stack == null || stack.method_7960()
                || !matchesItemIdentity(class_7923.field_41178.method_10221(stack.method_7909()))) {
            return false;
        }
        if (!zenithGemIds.isEmpty() && !matchesIdentifierString(stack.method_7969(), GEM_KEY, zenithGemIds)) {
            return false;
        }
        return zenithRarities.isEmpty() || zenithRarities.contains(generatedRarity);
    }

    /** Whether an item, gem or rarity selector is set; without one every item not excluded matches. */
    public boolean hasPositiveSelector() {
        return !items.isEmpty() || !zenithGemIds.isEmpty() || !zenithRarities.isEmpty();
    }

    /**
     * True only when there is no item or gem selector; excludedItems is not consulted here.
     */
    public boolean matchesGeneratedRarityOnly(class_2960 generatedRarity) {
        return items.isEmpty()
                && zenithGemIds.isEmpty()
                && (zenithRarities.isEmpty() || zenithRarities.contains(generatedRarity));
    }

    private boolean matchesItemIdentity(class_2960 itemId) {
        if (excludedItems.contains(itemId)) {
            return false;
        }
        return items.isEmpty() || items.contains(itemId);
    }

    private static class_2487 getAffixData(class_2487 nbt) {
        // 10 is the NBT compound tag type
        return nbt != null && nbt.method_10573(AFFIX_DATA_KEY, 10)
                ? nbt.method_10562(AFFIX_DATA_KEY) : null;
    }

    private static boolean matchesIdentifierString(class_2487 nbt, String key, Set<class_2960> accepted) {
        // 8 is the NBT string tag type
        if (nbt == null || !nbt.method_10573(key, 8)) {
            return false;
        }
        // NBT text that does not parse as an identifier counts as no match.
        class_2960 value = class_2960.method_12829(nbt.method_10558(key));
        return value != null && accepted.contains(value);
    }
}
