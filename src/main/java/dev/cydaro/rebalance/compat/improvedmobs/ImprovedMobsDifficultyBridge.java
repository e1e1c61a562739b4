package dev.cydaro.rebalance.compat.improvedmobs;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.progression.WorldRankManager;

import net.minecraft.server.MinecraftServer;

/**
 * Gives Improved Mobs a difficulty taken from the world rank instead of elapsed time, while the
 * improved_mobs_difficulty feature is on.
 */
public final class ImprovedMobsDifficultyBridge {
    private ImprovedMobsDifficultyBridge() {
    }

    public static boolean isOverrideEnabled() {
        // Read from the active configuration on each call, so a config reload takes effect at
        // once.
        return ServerConfigManager.active().isEnabled(FeatureFlag.IMPROVED_MOBS_DIFFICULTY);
    }

    /** The configured difficulty of the server's current rank; Rank 0's without a server. */
    public static float effectiveDifficulty(final MinecraftServer server) {
        // Neither rank nor configuration is cached; both are looked up on every call.
        return ServerConfigManager.active().improvedMobs().difficultyFor(WorldRankManager.snapshot(server).currentRank());
    }
}
