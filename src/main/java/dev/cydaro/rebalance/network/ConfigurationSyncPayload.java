package dev.cydaro.rebalance.network;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.progression.WorldRank;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Server-to-client view of the active configuration: revisions, the item-policy documents with
 * their digest, the enabled features, the world rank and the weapon level cap.
 */
public record ConfigurationSyncPayload(
        long configRevision,
        long ruleRevision,
        long itemPolicyRevision,
        String itemPolicyDigest,
        Map<class_2960, String> itemPolicyDocuments,
        Set<FeatureFlag> enabledFeatures,
        WorldRank worldRank,
        long worldRankRevision,
        int unlockedRankMask,
        int weaponLevelCap) {
    /**
     * Caps bound what a malformed or hostile buffer can make the reader allocate.
     */
    private static final int MAXIMUM_DOCUMENTS = 4_096;
    /**
     * The same caps are used by write and read, so both sides agree on the limits.
     */
    private static final int MAXIMUM_DOCUMENT_LENGTH = 262_144;
    private static final int MAXIMUM_DIGEST_LENGTH = 128;

    public ConfigurationSyncPayload {
        // Copied into a LinkedHashMap, so the caller's order is kept and later changes to the
        // caller's map do not show here.
        itemPolicyDocuments = Collections.unmodifiableMap(new LinkedHashMap<>(itemPolicyDocuments));
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case
        // takes its own branch.
        enabledFeatures = enabledFeatures.isEmpty()
                ? Set.of() : Collections.unmodifiableSet(EnumSet.copyOf(enabledFeatures));
        // Null maps or feature sets have already failed on the copies above; this covers the two
        // remaining required fields.
        if (worldRank == null || itemPolicyDigest == null) {
            throw new IllegalArgumentException("Configuration sync needs a world rank and an item-policy digest.");
        }
    }

    /**
     * Field order here must match read exactly, since the format carries no tags.
     */
    public void write(final class_2540 buffer) {
        buffer.method_10791(configRevision);
        buffer.method_10791(ruleRevision);
        buffer.method_10791(itemPolicyRevision);
        buffer.method_10788(itemPolicyDigest, MAXIMUM_DIGEST_LENGTH);
        buffer.method_10804(itemPolicyDocuments.size());
        itemPolicyDocuments.forEach((source, document) -> {
            buffer.method_10812(source);
            buffer.method_10788(document, MAXIMUM_DOCUMENT_LENGTH);
        });
        // A plain long, since the mask is a bit set rather than a small number.
        buffer.writeLong(FeatureFlag.toMask(enabledFeatures));
        // The rank goes over the wire as its level, so the order of the WorldRank constants is
        // part of the format.
        buffer.method_10804(worldRank.level());
        buffer.method_10791(worldRankRevision);
        buffer.method_10804(unlockedRankMask);
        buffer.method_10804(weaponLevelCap);
    }

    /**
     * Throws a RuntimeException for a malformed buffer, such as unknown feature bits or an unknown
     * rank level.
     */
    public static ConfigurationSyncPayload read(final class_2540 buffer) {
        final long configRevision = buffer.method_10792();
        final long ruleRevision = buffer.method_10792();
        final long itemPolicyRevision = buffer.method_10792();
        final String digest = buffer.method_10800(MAXIMUM_DIGEST_LENGTH);
        // The count is read as a VarInt, matching the VarInt written from the map size.
        final int documentCount = buffer.method_10816();
        // The count is checked before anything is allocated for it.
        if (documentCount < 0 || documentCount > MAXIMUM_DOCUMENTS) {
            throw new IllegalArgumentException("Invalid item-policy document count " + documentCount + ".");
        }
        final Map<class_2960, String> documents = new LinkedHashMap<>();
        for (int index = 0; index < documentCount; index++) {
            final class_2960 source = buffer.method_10810();
            // A repeated id rejects the whole payload instead of letting the later document
            // replace the earlier one.
            if (documents.put(source, buffer.method_10800(MAXIMUM_DOCUMENT_LENGTH)) != null) {
                throw new IllegalArgumentException("Duplicate item-policy document " + source + ".");
            }
        }
        final Set<FeatureFlag> features = FeatureFlag.fromMask(buffer.readLong());
        final WorldRank rank = WorldRank.fromLevel(buffer.method_10816());
        final long rankRevision = buffer.method_10792();
        final int unlockedMask = buffer.method_10816();
        final int weaponLevelCap = buffer.method_10816();
        return new ConfigurationSyncPayload(configRevision, ruleRevision, itemPolicyRevision, digest,
                documents, features, rank, rankRevision, unlockedMask, weaponLevelCap);
    }
}
