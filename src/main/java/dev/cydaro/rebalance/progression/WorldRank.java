/*
 * Each rank's level is its declaration order, so reordering or inserting constants changes the
 * levels stored in saves and sent to clients.
 */
package dev.cydaro.rebalance.progression;

/** The world's progression ranks, Rank 0 (a new world) through Rank 4. */
public enum WorldRank {
    RANK_0,
    RANK_1,
    RANK_2,
    RANK_3,
    RANK_4;

    public int level() {
        return ordinal();
    }

    public String displayName() {
        return "Rank " + level();
    }

    public static WorldRank fromLevel(int level) {
        if (level < 0 || level >= values().length) {
            throw new IllegalArgumentException("Unknown world rank level: " + level);
        }
        return values()[level];
    }
}
