/*
 * Caches, per dimension, packed chunk and target, the list of matching positions found in a chunk,
 * and uses a per-chunk revision counter to hide lists that are out of date. A scan reads
 * revisionToken before it scans a chunk and passes that token to put. invalidate raises the
 * counter, so get drops any entry stored under an older revision and put refuses results whose
 * token no longer matches. unload forgets both the counter and the chunk's entries. Entries are
 * trimmed in least-recently-used order to the caller's limit after each put.
 */
package dev.cydaro.rebalance.surveyor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2960;

final class MonocleChunkCache {
    /**
     * The third constructor argument true puts the map in access order, so each successful get
     * moves that entry to the end, where trim reaches it last.
     */
    private final LinkedHashMap<CacheKey, CacheEntry> entries = new LinkedHashMap<>(64, 0.75F, true);
    /**
     * A chunk with no key here counts as revision 0; keys leave this map only through unload or
     * clear.
     */
    private final Map<DimensionChunkKey, Long> revisions = new LinkedHashMap<>();

    Optional<List<class_2338>> get(class_2960 dimensionId, class_1923 chunkPos, class_2960 targetId) {
        CacheKey key = new CacheKey(dimensionId, chunkPos.method_8324(), targetId);
        CacheEntry entry = entries.get(key);
        // A stale entry is removed right away, not just skipped. Example: an entry stored at
        // revision 2 meets a counter raised to 3 by invalidate, so get deletes it and returns
        // empty.
        if (entry == null || entry.revision() != revision(dimensionId, chunkPos)) {
            entries.remove(key);
            return Optional.empty();
        }
        return Optional.of(entry.positions());
    }

    void put(
            class_2960 dimensionId,
            class_1923 chunkPos,
            class_2960 targetId,
            List<class_2338> positions,
            long expectedRevision,
            int maximumEntries
    ) {
        // A limit of zero or less turns caching off. A token mismatch means invalidate ran while
        // the chunk was being scanned, so the collected list may not match the chunk and is
        // dropped.
        if (maximumEntries <= 0 || revision(dimensionId, chunkPos) != expectedRevision) {
            return;
        }
        CacheKey key = new CacheKey(dimensionId, chunkPos.method_8324(), targetId);
        // List.copyOf stores an unmodifiable copy, so the caller can keep changing its own list
        // without affecting the entry.
        entries.put(key, new CacheEntry(expectedRevision, List.copyOf(positions)));
        trim(maximumEntries);
    }

    long revisionToken(class_2960 dimensionId, class_1923 chunkPos) {
        return revision(dimensionId, chunkPos);
    }

    void invalidate(class_2960 dimensionId, class_1923 chunkPos) {
        DimensionChunkKey key = new DimensionChunkKey(dimensionId, chunkPos.method_8324());
        // Wraps back to zero instead of overflowing.
        revisions.merge(key, 1L, (left, right) -> left == Long.MAX_VALUE ? 0L : left + right);
    }

    void unload(class_2960 dimensionId, class_1923 chunkPos) {
        long packedChunkPos = chunkPos.method_8324();
        revisions.remove(new DimensionChunkKey(dimensionId, packedChunkPos));
        // The chunk's counter restarts at 0 once its key is removed, so entries for the chunk must
        // go too; otherwise an old entry whose revision equals the restarted counter would be
        // served again.
        entries.keySet().removeIf(key -> key.dimensionId().equals(dimensionId) && key.chunkPos() == packedChunkPos);
    }

    void clear() {
        entries.clear();
        revisions.clear();
    }

    int size() {
        return entries.size();
    }

    private long revision(class_2960 dimensionId, class_1923 chunkPos) {
        return revisions.getOrDefault(new DimensionChunkKey(dimensionId, chunkPos.method_8324()), 0L);
    }

    private void trim(int maximumEntries) {
        // The map is in access order, so the first entry is the least recently used one.
        while (entries.size() > maximumEntries) {
            // A fresh iterator each pass always yields the least recently used entry first; the
            // hasNext guard ends the loop if the map is empty.
            Iterator<Map.Entry<CacheKey, CacheEntry>> iterator = entries.entrySet().iterator();
            if (!iterator.hasNext()) {
                return;
            }
            iterator.next();
            iterator.remove();
        }
    }

    private record CacheKey(class_2960 dimensionId, long chunkPos, class_2960 targetId) {
    }

    private record DimensionChunkKey(class_2960 dimensionId, long chunkPos) {
    }

    private record CacheEntry(long revision, List<class_2338> positions) {
    }
}
