/*
 * Scans a fixed list of chunks for one target block, spread over many tick calls, with all cursor
 * state kept in fields so each call resumes where the last one stopped. Every call spends a
 * budget: one unit per block read or cached position replayed, and a flat cost per skipped
 * section. A call also stops at the packet position cap, the result cap or the end of the list.
 * Each chunk is either skipped when it is not tracked and loaded, replayed from MonocleChunkCache,
 * or scanned section by section, and a full scan is stored in the cache under the revision token
 * taken when the scan began.
 */
package dev.cydaro.rebalance.surveyor;

import dev.cydaro.rebalance.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

final class MonocleScanSession {
    /**
     * A skipped section costs 64 units, where reading it block by block would cost 4096, so even a
     * run of empty sections uses up the budget. Example: a budget of 256 skips at most four
     * sections in one tick.
     */
    private static final int ABSENT_SECTION_BUDGET_COST = 64;

    private final long scanId;
    private final class_2960 dimensionId;
    private final class_2960 targetId;
    private final class_2248 targetBlock;
    private final class_1923 centerChunk;
    private final List<class_1923> chunks;
    private final ServerConfig.SurveyorsMonocleSettings settings;
    private final boolean announceCompletion;

    /**
     * Counts the chunks that are finished, whether scanned, replayed or skipped; it is reported as
     * scannedChunks.
     */
    private int chunkIndex;
    private int sectionIndex;
    /**
     * Index 0 to 4095 of the next block in the current section. Zero also means the section has
     * not been started, which is the only state in which the skip check runs.
     */
    private int localBlockIndex;
    private int resultCount;
    private class_2818 currentChunk;
    /**
     * Matches in the current chunk so far; they reach the cache only if the whole chunk is
     * scanned.
     */
    private List<class_2338> currentChunkMatches = new ArrayList<>();
    /**
     * Token from revisionToken taken before the chunk's first block is read; put discards the list
     * if the chunk was invalidated after that.
     */
    private long currentChunkRevision;
    /**
     * Non-null while a cached list is being replayed; cachedPositionIndex marks where the next
     * tick continues.
     */
    private List<class_2338> currentCachedPositions;
    private int cachedPositionIndex;

    MonocleScanSession(
            long scanId,
            class_2960 dimensionId,
            class_2960 targetId,
            class_2248 targetBlock,
            class_1923 centerChunk,
            List<class_1923> chunks,
            ServerConfig.SurveyorsMonocleSettings settings,
            boolean announceCompletion
    ) {
        this.scanId = scanId;
        this.dimensionId = dimensionId;
        this.targetId = targetId;
        this.targetBlock = targetBlock;
        this.centerChunk = centerChunk;
        this.chunks = List.copyOf(chunks);
        this.settings = settings;
        this.announceCompletion = announceCompletion;
    }

    long scanId() {
        return scanId;
    }

    class_2960 dimensionId() {
        return dimensionId;
    }

    class_2960 targetId() {
        return targetId;
    }

    class_2248 targetBlock() {
        return targetBlock;
    }

    class_1923 centerChunk() {
        return centerChunk;
    }

    boolean announceCompletion() {
        return announceCompletion;
    }

    int totalChunks() {
        return chunks.size();
    }

    boolean complete() {
        // The same test tick uses for its result: either the result cap is reached or every chunk
        // has been handled.
        return resultCount >= this.settings.maximumResults() || chunkIndex >= chunks.size();
    }

    TickResult tick(class_3222 player, MonocleChunkCache cache) {
        class_3218 world = player.method_51469();
        class_3215 chunkManager = world.method_14178();
        // The budget is renewed on every call; unused units are not carried over.
        int remainingBudget = this.settings.scanBudgetPerTick();
        List<class_2338> outgoing = new ArrayList<>(MonocleScanUpdate.MAXIMUM_PACKET_POSITIONS);
        while (remainingBudget > 0
                && outgoing.size() < MonocleScanUpdate.MAXIMUM_PACKET_POSITIONS
                && resultCount < this.settings.maximumResults()
                && chunkIndex < chunks.size()) {
            class_1923 chunkPos = chunks.get(chunkIndex);
            // Replaying costs one budget unit per position. The chunk advances only once the whole
            // list has been sent, and it goes around finishCurrentChunk, so a replayed list is not
            // written back to the cache.
            if (currentCachedPositions != null) {
                while (cachedPositionIndex < currentCachedPositions.size()
                        && remainingBudget > 0
                        && outgoing.size() < MonocleScanUpdate.MAXIMUM_PACKET_POSITIONS
                        && resultCount < this.settings.maximumResults()) {
                    outgoing.add(currentCachedPositions.get(cachedPositionIndex++));
                    resultCount++;
                    remainingBudget--;
                }
                if (cachedPositionIndex >= currentCachedPositions.size()) {
                    currentCachedPositions = null;
                    cachedPositionIndex = 0;
                    chunkIndex++;
                }
                // Going back through the outer loop checks the stop conditions again before the
                // next chunk is handled.
                continue;
            }
            if (currentChunk == null) {
                // A chunk that is not tracked and loaded counts as done with no results, and
                // nothing is cached for it.
                if (!SurveyorsMonocleManager.isTrackedLoadedChunk(player, chunkPos)) {
                    finishCurrentChunk(false, cache);
                    continue;
                }
                Optional<List<class_2338>> cached = cache.get(dimensionId, chunkPos, targetId);
                if (cached.isPresent()) {
                    currentCachedPositions = cached.get();
                    cachedPositionIndex = 0;
                    continue;
                }
                // A result that is not a class_2818 is treated the same as an untracked chunk:
                // counted as done and not cached.
                class_2791 loaded = chunkManager.method_12121(chunkPos.field_9181, chunkPos.field_9180, class_2806.field_12803, false);
                if (loaded instanceof class_2818 loadedWorldChunk) {
                    currentChunk = loadedWorldChunk;
                    currentChunkMatches = new ArrayList<>();
                    currentChunkRevision = cache.revisionToken(dimensionId, chunkPos);
                    sectionIndex = 0;
                    localBlockIndex = 0;
                } else {
                    finishCurrentChunk(false, cache);
                    continue;
                }
            }

            // Once every section has been read, the chunk's matches are offered to the cache with
            // the saved token.
            class_2826[] sections = currentChunk.method_12006();
            if (sectionIndex >= sections.length) {
                finishCurrentChunk(true, cache);
                continue;
            }
            class_2826 section = sections[sectionIndex];
            // Sections that cannot contain the target are skipped at a flat budget cost.
            if (localBlockIndex == 0 && (section.method_38292()
                    || !section.method_19523(state -> state.method_27852(targetBlock)))) {
                sectionIndex++;
                remainingBudget -= Math.min(remainingBudget, ABSENT_SECTION_BUDGET_COST);
                continue;
            }

            // The value from method_31604 for this section index, shifted left by 4 (times 16), is
            // the section's base Y. Example: -4 gives -64.
            int sectionY = world.method_31604(sectionIndex) << 4;
            while (localBlockIndex < 16 * 16 * 16
                    && remainingBudget > 0
                    && outgoing.size() < MonocleScanUpdate.MAXIMUM_PACKET_POSITIONS
                    && resultCount < this.settings.maximumResults()) {
                // The index packs x in bits 0 to 3, z in bits 4 to 7 and y in bits 8 to 11.
                // Example: 300 gives x 12, z 2, y 1.
                int localX = localBlockIndex & 15;
                int localZ = (localBlockIndex >> 4) & 15;
                int localY = (localBlockIndex >> 8) & 15;
                if (section.method_12254(localX, localY, localZ).method_27852(targetBlock)) {
                    // World X and Z add the local offsets to method_8326 and method_8328 of the
                    // chunk's method_12004; Y adds localY to the section base.
                    class_2338 position = new class_2338(
                            currentChunk.method_12004().method_8326() + localX,
                            sectionY + localY,
                            currentChunk.method_12004().method_8328() + localZ
                    );
                    // Each match is sent right away and also kept for the cache. If the result cap
                    // stops the scan partway through a chunk, that chunk never finishes, so a
                    // partial list never enters the cache.
                    currentChunkMatches.add(position);
                    outgoing.add(position);
                    resultCount++;
                }
                localBlockIndex++;
                remainingBudget--;
            }
            // The section advances only after all 4096 blocks are read; otherwise the next tick
            // continues inside it.
            if (localBlockIndex >= 16 * 16 * 16) {
                sectionIndex++;
                localBlockIndex = 0;
            }
        }
        // Matches complete(), computed here so TickResult can report the state reached by this
        // call.
        boolean complete = resultCount >= settings.maximumResults() || chunkIndex >= chunks.size();
        return new TickResult(
                outgoing,
                chunkIndex,
                chunks.size(),
                resultCount,
                complete,
                resultCount >= settings.maximumResults()
        );
    }

    /**
     * Stores the chunk's matches only when the caller says the scan finished and a chunk is
     * loaded, then advances chunkIndex and resets every cursor so the next chunk starts clean.
     */
    private void finishCurrentChunk(boolean cacheCompletedScan, MonocleChunkCache cache) {
        if (cacheCompletedScan && currentChunk != null) {
            cache.put(
                    dimensionId,
                    currentChunk.method_12004(),
                    targetId,
                    currentChunkMatches,
                    currentChunkRevision,
                    this.settings.maximumCacheEntries()
            );
        }
        chunkIndex++;
        sectionIndex = 0;
        localBlockIndex = 0;
        currentChunk = null;
        currentChunkMatches = new ArrayList<>();
        currentChunkRevision = 0L;
        currentCachedPositions = null;
        cachedPositionIndex = 0;
    }

    record TickResult(
            List<class_2338> positions,
            int scannedChunks,
            int totalChunks,
            int resultCount,
            boolean complete,
            boolean resultLimitReached
    ) {
        TickResult {
            // List.copyOf makes the result's positions unmodifiable and separate from the
            // session's lists.
            positions = List.copyOf(positions);
        }
    }
}
