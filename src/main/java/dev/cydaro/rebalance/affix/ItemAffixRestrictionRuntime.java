package dev.cydaro.rebalance.affix;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;
import dev.shadowsoffire.apotheosis.adventure.affix.Affix;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixType;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Narrows the affixes Zenith may still roll onto an item to those its restrictions allow. Affixes
 * already on an item are never touched.
 *
 * <p>Only {@link #filterAvailableAffixes} and {@link #ordinal} name Zenith types, so the class can be
 * loaded and its other methods called without Zenith present.</p>
 */
public final class ItemAffixRestrictionRuntime {
    /** Problems already logged since the last reload; each is reported once. */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private ItemAffixRestrictionRuntime() {
    }

    /** Nothing to set up: the restrictions come from the reload listener, and the affix mixin calls in. */
    public static void initialize() {
    }

    /** Forgets which problems were reported, so a new snapshot reports its own once again. */
    public static void clearRuntimeDiagnostics() {
        REPORTED.clear();
    }

    /**
     * Returns {@code pool} unchanged while the item_affix_restrictions feature is off; otherwise a
     * new list without the affixes whose enabled restriction rejects this item, rarity, world rank
     * or the affixes already chosen in {@code current}.
     */
    public static List<DynamicHolder<? extends Affix>> filterAvailableAffixes(
            final class_1799 stack,
            final LootRarity rarity,
            final Set<DynamicHolder<? extends Affix>> current,
            final AffixType type,
            final List<DynamicHolder<? extends Affix>> pool) {
        // A null or empty pool is returned as it is, null included.
        if (pool == null || pool.isEmpty()
                || !ServerConfigManager.active().isEnabled(FeatureFlag.ITEM_AFFIX_RESTRICTIONS)) {
            return pool;
        }
        final Map<class_2960, ItemAffixRestrictionDefinition> restrictions =
                ItemAffixRestrictionReloadListener.active().restrictions();
        if (restrictions.isEmpty()) {
            // The caller's own list comes back, not a copy, whenever nothing is filtered.
            return pool;
        }
        // Ids of the affixes already picked, for conflict checks in both directions; a null
        // current counts as none picked.
        final Set<class_2960> chosen = new HashSet<>();
        if (current != null) {
            for (final DynamicHolder<? extends Affix> holder : current) {
                chosen.add(holder.getId());
            }
        }
        // Read once per call, so every candidate is judged against the same rank.
        final int rank = StackLegalityRuntime.currentWorldRankLevel();
        final class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        // A null rarity leaves rarityOrdinal null, which rejects every rarity-bound affix in
        // allows.
        final Integer rarityOrdinal = rarity == null ? null : rarity.ordinal();

        final List<DynamicHolder<? extends Affix>> allowed = new ArrayList<>(pool.size());
        for (final DynamicHolder<? extends Affix> candidate : pool) {
            // An affix with no restriction gets null here; it is still dropped if a chosen affix's
            // restriction names it as a conflict.
            final ItemAffixRestrictionDefinition restriction = restrictions.get(candidate.getId());
            if (allows(restriction, stack, itemId, rarityOrdinal, rank)
                    && !conflicts(candidate.getId(), restriction, chosen, restrictions)) {
                allowed.add(candidate);
            }
        }
        return allowed;
    }

    private static boolean allows(final ItemAffixRestrictionDefinition restriction, final class_1799 stack,
                                  final class_2960 itemId, final Integer rarityOrdinal, final int rank) {
        // A disabled restriction imposes nothing, including no rank, rarity or item limits.
        if (restriction == null || !restriction.enabled()) {
            return true;
        }
        // The minimum is inclusive: with a minimum of 3, rank 2 is rejected and rank 3 is allowed.
        if (restriction.minimumWorldRank().isPresent() && restriction.minimumWorldRank().get() > rank) {
            return false;
        }
        if (restriction.minimumRarity().isPresent() || restriction.maximumRarity().isPresent()) {
            // Without a rarity to compare, a rarity-bound affix is not offered.
            if (rarityOrdinal == null) {
                return false;
            }
            // Both bounds compare Zenith rarity ordinals inclusively; an unknown rarity id gives
            // null and leaves that side open.
            final Integer minimum = ordinal(restriction, restriction.minimumRarity().orElse(null));
            final Integer maximum = ordinal(restriction, restriction.maximumRarity().orElse(null));
            if ((minimum != null && rarityOrdinal < minimum) || (maximum != null && rarityOrdinal > maximum)) {
                return false;
            }
        }
        // Forbidden lists win over allow-lists: an item that is both forbidden and allowed is
        // rejected.
        if (restriction.forbiddenItemIds().contains(itemId) || inAnyTag(stack, restriction.forbiddenItemTags())) {
            return false;
        }
        // With no allow-list every item not forbidden is allowed.
        final boolean hasAllowList = !restriction.allowedItemIds().isEmpty() || !restriction.allowedItemTags().isEmpty();
        return !hasAllowList
                || restriction.allowedItemIds().contains(itemId)
                || inAnyTag(stack, restriction.allowedItemTags());
    }

    /**
     * Conflicts count in both directions: the candidate's restriction may name a chosen affix, or a
     * chosen affix's restriction may name the candidate.
     */
    private static boolean conflicts(final class_2960 candidateId, final ItemAffixRestrictionDefinition restriction,
                                     final Set<class_2960> chosen,
                                     final Map<class_2960, ItemAffixRestrictionDefinition> restrictions) {
        if (restriction != null && restriction.enabled()) {
            for (final class_2960 conflict : restriction.conflicts()) {
                if (chosen.contains(conflict)) {
                    return true;
                }
            }
        }
        // Runs even when the candidate has no restriction or a disabled one; only enabled
        // restrictions of chosen affixes count.
        for (final class_2960 chosenId : chosen) {
            final ItemAffixRestrictionDefinition other = restrictions.get(chosenId);
            if (other != null && other.enabled() && other.conflicts().contains(candidateId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inAnyTag(final class_1799 stack, final Set<class_2960> tags) {
        for (final class_2960 tag : tags) {
            if (stack.method_31573(class_6862.method_40092(class_7924.field_41197, tag))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A rarity id that Zenith does not know leaves that bound open; it is logged once per reload.
     */
    private static Integer ordinal(final ItemAffixRestrictionDefinition restriction, final class_2960 rarityId) {
        if (rarityId == null) {
            return null;
        }
        final LootRarity rarity = RarityRegistry.INSTANCE.getValue(rarityId);
        if (rarity == null) {
            // The key pairs source with rarity id, so the same unknown rarity is logged once for
            // each document that names it, until clearRuntimeDiagnostics.
            if (REPORTED.add(restriction.source() + "|" + rarityId)) {
                CydaroZenithRebalance.LOGGER.warn("Item-affix restriction {} names unknown Zenith rarity {}; that bound is ignored.",
                        restriction.source(), rarityId);
            }
            return null;
        }
        return rarity.ordinal();
    }
}
