/*
 * Builds immutable restriction snapshots: create orders the map by affix id string and feeds each
 * restriction's source and canonical document, in source order, to Digests.sha256Hex, while the
 * compact constructor copies whatever map it gets into an unmodifiable one. empty is revision 0
 * and withRevision only swaps the revision, keeping map and digest.
 */
package dev.cydaro.rebalance.affix;

import dev.cydaro.rebalance.util.Digests;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * An accepted set of item-affix restrictions keyed by affix id, in id order.
 *
 * <p>The digest covers each restriction's source and canonical document only, so neither file
 * whitespace nor the revision changes it.</p>
 */
public record ItemAffixRestrictionSnapshot(
        long revision,
        Map<class_2960, ItemAffixRestrictionDefinition> restrictions,
        String digest) {
    /**
     * Built through create like any other snapshot, so its digest is computed from empty content,
     * and every empty() call returns this one instance.
     */
    private static final ItemAffixRestrictionSnapshot EMPTY = create(0L, Map.of());

    public ItemAffixRestrictionSnapshot {
        // The copy keeps the given iteration order and stops later changes to the caller's map
        // from reaching the snapshot; create already hands in an id-sorted map.
        restrictions = Collections.unmodifiableMap(new LinkedHashMap<>(restrictions));
    }

    public static ItemAffixRestrictionSnapshot empty() {
        return EMPTY;
    }

    static ItemAffixRestrictionSnapshot create(
            final long revision, final Map<class_2960, ItemAffixRestrictionDefinition> restrictions) {
        // Ids compare by their full string form, so "a:z" sorts before "b:a" because the first
        // characters already differ.
        final Comparator<class_2960> byName = Comparator.comparing(class_2960::toString);
        final Map<class_2960, ItemAffixRestrictionDefinition> sorted = new LinkedHashMap<>();
        restrictions.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(byName))
                .forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
        final StringBuilder content = new StringBuilder();
        // The digest uses source order, not the map's affix-id order, and each restriction adds
        // two lines, its source and then its canonical document.
        sorted.values().stream()
                .sorted(Comparator.comparing(ItemAffixRestrictionDefinition::source, byName))
                .forEach(restriction -> content.append(restriction.source()).append('\n')
                        .append(restriction.canonicalDocument()).append('\n'));
        return new ItemAffixRestrictionSnapshot(revision, sorted, Digests.sha256Hex(content.toString()));
    }

    public int enabledRestrictionCount() {
        return (int) restrictions.values().stream().filter(ItemAffixRestrictionDefinition::enabled).count();
    }

    /**
     * The digest is kept because it never covered the revision.
     */
    public ItemAffixRestrictionSnapshot withRevision(final long revision) {
        return new ItemAffixRestrictionSnapshot(revision, restrictions, digest);
    }
}
