/*
 * Holds the decoded form of one restriction: the resource it came from, the affix it constrains,
 * its flags and its identifier sets, plus the canonical JSON text. The compact constructor
 * normalizes its inputs so readers always see non-null Optionals and immutable sets.
 */
package dev.cydaro.rebalance.affix;

import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * Normalized constraints controlling where one affix may legally appear.
 */
public record ItemAffixRestrictionDefinition(
        int schemaVersion,
        class_2960 source,
        class_2960 affixId,
        boolean enabled,
        Optional<class_2960> minimumRarity,
        Optional<class_2960> maximumRarity,
        Set<class_2960> allowedItemIds,
        Set<class_2960> allowedItemTags,
        Set<class_2960> forbiddenItemIds,
        Set<class_2960> forbiddenItemTags,
        Set<class_2960> conflicts,
        Optional<Integer> minimumWorldRank,
        String canonicalDocument) {
    /**
     * ItemAffixRestrictionCodec.decode rejects any schema_version other than this value.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * Null Optionals become empty ones. Each set is copied with Set.copyOf, which makes it
     * immutable and throws NullPointerException for a null set or a null element.
     */
    public ItemAffixRestrictionDefinition {
        minimumRarity = minimumRarity == null ? Optional.empty() : minimumRarity;
        maximumRarity = maximumRarity == null ? Optional.empty() : maximumRarity;
        allowedItemIds = Set.copyOf(allowedItemIds);
        allowedItemTags = Set.copyOf(allowedItemTags);
        forbiddenItemIds = Set.copyOf(forbiddenItemIds);
        forbiddenItemTags = Set.copyOf(forbiddenItemTags);
        conflicts = Set.copyOf(conflicts);
        minimumWorldRank = minimumWorldRank == null ? Optional.empty() : minimumWorldRank;
    }
}
