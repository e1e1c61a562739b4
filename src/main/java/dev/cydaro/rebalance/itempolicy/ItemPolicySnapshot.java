package dev.cydaro.rebalance.itempolicy;

import dev.cydaro.rebalance.util.Digests;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * An accepted, immutable item-policy set.
 *
 * <p>The digest is computed from each policy's source and canonical (compact) document, so it does
 * not change with the whitespace of the files, and it ignores the revision.
 */
public final class ItemPolicySnapshot {
    /**
     * Built through create like any other snapshot, so it has revision 0, no policies and a digest
     * computed the same way as for loaded ones.
     */
    private static final ItemPolicySnapshot EMPTY = create(0L, Map.of());

    private final long revision;
    private final Map<class_2960, ItemPolicyDefinition> policies;
    private final List<ItemPolicyDefinition> orderedPolicies;
    private final Map<class_2960, String> documents;
    private final String digest;

    private ItemPolicySnapshot(
            long revision,
            Map<class_2960, ItemPolicyDefinition> policies,
            List<ItemPolicyDefinition> orderedPolicies,
            Map<class_2960, String> documents,
            String digest) {
        this.revision = revision;
        this.policies = policies;
        this.orderedPolicies = orderedPolicies;
        this.documents = documents;
        this.digest = digest;
    }

    public static ItemPolicySnapshot empty() {
        return EMPTY;
    }

    /** Builds a snapshot from policies keyed by policy id. */
    static ItemPolicySnapshot create(long revision, Map<class_2960, ItemPolicyDefinition> policies) {
        // Ids compare by their string form, so every order below depends only on the ids and never
        // on the input map's iteration order.
        Comparator<class_2960> byName = Comparator.comparing(class_2960::toString);
        // Kept in id order, which the stable priority sort below relies on to break ties by id.
        Map<class_2960, ItemPolicyDefinition> sortedPolicies = new LinkedHashMap<>();
        policies.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(byName))
                .forEach(entry -> sortedPolicies.put(entry.getKey(), entry.getValue()));
        // Disabled policies are left out here, so callers walking the order need not check them;
        // the highest priority comes first and ties fall back to the policy id.
        List<ItemPolicyDefinition> ordered = sortedPolicies.values().stream()
                .filter(ItemPolicyDefinition::enabled)
                .sorted(Comparator.comparingInt(ItemPolicyDefinition::priority).reversed())
                .toList();

        // Documents are keyed and ordered by source, so the same set of files always gives the
        // same digest input.
        Map<class_2960, String> sortedDocuments = new LinkedHashMap<>();
        sortedPolicies.values().stream()
                .sorted(Comparator.comparing(ItemPolicyDefinition::source, byName))
                .forEach(policy -> sortedDocuments.put(policy.source(), policy.canonicalDocument()));
        // Each entry adds its source, a newline, its document and a newline, so the digest covers
        // the source names as well as the text but never the revision.
        StringBuilder content = new StringBuilder();
        sortedDocuments.forEach((source, document) -> content.append(source).append('\n').append(document).append('\n'));
        // The ordered list comes from Stream.toList and is already unmodifiable, so none of the
        // three collections can be changed through the getters.
        return new ItemPolicySnapshot(
                revision,
                Collections.unmodifiableMap(sortedPolicies),
                ordered,
                Collections.unmodifiableMap(sortedDocuments),
                Digests.sha256Hex(content.toString()));
    }

    public long revision() {
        return revision;
    }

    /**
     * Reuses the maps and the digest unchanged, so snapshots with the same documents keep equal
     * digests whatever their revisions.
     */
    public ItemPolicySnapshot withRevision(long revision) {
        return new ItemPolicySnapshot(revision, policies, orderedPolicies, documents, digest);
    }

    /** Every accepted policy, disabled ones included, keyed by policy id. */
    public Map<class_2960, ItemPolicyDefinition> policies() {
        return policies;
    }

    /** Enabled policies, highest priority first. */
    public List<ItemPolicyDefinition> orderedPolicies() {
        return orderedPolicies;
    }

    /**
     * The canonical (compact) document of each accepted source, in source order; reloading these
     * gives the same snapshot and digest.
     */
    public Map<class_2960, String> documents() {
        return documents;
    }

    public String digest() {
        return digest;
    }
}
