package dev.cydaro.rebalance.progression;

import static dev.cydaro.rebalance.TestHost.syncs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.network.ConfigurationSyncPayload;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The world rank as other code moves it through WorldRankManager's public calls. */
public class WorldRankTest {
    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    /** A loose Zenith gem of that rarity. */
    public static class_1799 gem(String rarity) {
        class_1799 gem = new class_1799(class_7923.field_41178.method_10223(new class_2960("zenith", "gem")));
        class_2487 affixData = new class_2487();
        affixData.method_10582("rarity", rarity);
        gem.method_7948().method_10566("affix_data", affixData);
        return gem;
    }

    @Test
    void rankChangeRevalidatesAnnouncesResyncsAndSurvivesRestart() {
        TestHost.configure(TestHost.featuresOn("world_progression", "gem_rules"));
        MinecraftServer server = TestHost.startServer();
        try {
            class_3222 player = TestHost.join(server, "Ranker");
            assertEquals(new WorldRankSnapshot(WorldRank.RANK_2, 1L, 0b101), WorldRankManager.setRank(server, WorldRank.RANK_2));
            assertEquals(List.of("The world has advanced to Rank 2."), TestHost.strings(player.messages));
            // A rare gem is allowed at Rank 2; lowering the rank revalidates the player's inventory.
            class_1799 gem = gem("zenith:rare");
            player.method_31548().method_5447(9, gem);

            WorldRankManager.setRank(server, WorldRank.RANK_1);
            assertEquals("zenith:uncommon", gem.method_7969().method_10562("affix_data").method_10558("rarity"));
            assertEquals("The world has been reset to Rank 1.", TestHost.strings(player.messages).get(1));
            List<ConfigurationSyncPayload> syncs = syncs(player);
            assertEquals(3, syncs.size());
            assertEquals(WorldRank.RANK_1, syncs.get(2).worldRank());
            assertEquals(2L, syncs.get(2).worldRankRevision());
            assertEquals(0b111, syncs.get(2).unlockedRankMask());
        } finally {
            server.stop();
        }
        MinecraftServer restarted = new MinecraftServer(server.method_3831().toPath(), true);
        restarted.start();
        try {
            assertEquals(new WorldRankSnapshot(WorldRank.RANK_1, 2L, 0b111), WorldRankManager.snapshot(restarted));
        } finally {
            restarted.stop();
        }
    }

    @Test
    void changesNeedWorldProgressionAndAnnouncementsFollowTheConfig() {
        MinecraftServer server = TestHost.startServer();
        try {
            class_3222 player = TestHost.join(server, "Watcher");
            // world_progression is off by default: no change, no message, no sync.
            assertEquals(WorldRankSnapshot.INITIAL, WorldRankManager.advance(server));
            assertEquals(WorldRankSnapshot.INITIAL, WorldRankManager.snapshot(server));
            assertEquals(1, syncs(player).size());

            TestHost.configure("{\"schema_version\": 12, \"features\": {\"world_progression\": true},"
                    + " \"announcements\": {\"rank_advancement\": false}}");
            WorldRankManager.setRank(server, WorldRank.RANK_4);
            // At Rank 4 there is nothing to advance to.
            assertEquals(new WorldRankSnapshot(WorldRank.RANK_4, 1L, 0b10001), WorldRankManager.advance(server));
            assertEquals(new WorldRankSnapshot(WorldRank.RANK_0, 2L, 1), WorldRankManager.reset(server));
            // Only the reset is announced; setting the same rank again changes nothing.
            assertEquals(List.of("The world has been reset to Rank 0."), TestHost.strings(player.messages));
            assertEquals(2L, WorldRankManager.setRank(server, WorldRank.RANK_0).revision());
        } finally {
            server.stop();
        }
    }
}
