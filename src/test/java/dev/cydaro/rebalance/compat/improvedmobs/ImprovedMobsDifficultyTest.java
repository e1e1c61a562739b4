package dev.cydaro.rebalance.compat.improvedmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;

import io.github.flemmli97.improvedmobs.api.difficulty.DifficultyFetcher;
import io.github.flemmli97.improvedmobs.difficulty.DifficultyData;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Improved Mobs' difficulty taken from the world rank. */
class ImprovedMobsDifficultyTest {
    /**
     * One difficulty per rank: Rank 0 gives 1.5 and Rank 4 gives 5.
     */
    private static final String CONFIG = "{\"schema_version\": 12, \"features\": {\"world_progression\": true,"
            + " \"improved_mobs_difficulty\": %s}, \"improved_mobs\": {\"rank_difficulties\": [1.5, 2, 3, 4, 5]}}";
    private static final class_243 FAR_AWAY = new class_243(12_000.0, 70.0, -9_000.0);

    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    private static float fetched(MinecraftServer server) {
        return DifficultyFetcher.getDifficulty(server.method_3847(class_1937.field_25180), FAR_AWAY);
    }

    @Test
    void storedAndFetchedDifficultyFollowTheRankAndOverriddenTimeIsNotCaughtUp() {
        TestHost.configure(CONFIG.formatted(true));
        MinecraftServer server = TestHost.startServer();
        try {
            // Improved Mobs raises its difficulty each tick while players are online.
            TestHost.join(server, "Hunter");
            // That is 2,400 ticks with a player online, yet the stored value stays at Rank 0's
            // 1.5.
            TestHost.tick(server, 2_400);
            assertEquals(1.5F, DifficultyData.get(server).getDifficulty());
            assertEquals(1.5F, fetched(server));
            WorldRankManager.setRank(server, WorldRank.RANK_4);
            // The stored value changes at the next tick; the fetched one follows at once.
            assertEquals(1.5F, DifficultyData.get(server).getDifficulty());
            assertEquals(5.0F, fetched(server));
            server.tick();
            assertEquals(5.0F, DifficultyData.get(server).getDifficulty());

            // With the flag off the mod's own difficulty runs again, and the 2,400 overridden ticks are not added:
            // only the next tick counts.
            TestHost.configure(CONFIG.formatted(false));
            server.tick();
            // Only one tick counts, at 1/24,000 per tick: the result is 5.0 + 1/24,000, not 5.0 +
            // 2,401/24,000.
            assertEquals(5.0F + 1.0F / 24_000.0F, DifficultyData.get(server).getDifficulty());
            assertEquals(5.0F + 1.0F / 24_000.0F, fetched(server));
        } finally {
            server.stop();
        }
    }
}
