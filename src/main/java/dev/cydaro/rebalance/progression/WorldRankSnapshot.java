package dev.cydaro.rebalance.progression;

/**
 * One server's world rank as last stored. Bit n of {@code unlockedRankMask} stands for the rank
 * with level n; the current rank's bit is always set.
 */
public record WorldRankSnapshot(WorldRank currentRank, long revision, int unlockedRankMask) {
    /** The state of a world that has never progressed: Rank 0, revision 0. */
    public static final WorldRankSnapshot INITIAL = new WorldRankSnapshot(WorldRank.RANK_0, 0L, 1);

    public WorldRankSnapshot {
        if (currentRank == null) {
            throw new IllegalArgumentException("World rank must not be null.");
        }
        // The current rank always counts as unlocked, whatever the stored mask says.
        unlockedRankMask |= 1 << currentRank.level();
    }
}
