/*
 * Drives the world_rank console commands on a running server and checks four things: each
 * command's reply, the resulting WorldRankSnapshot (rank, revision, mask of ranks held), the chat
 * announcements, and the configuration syncs pushed to online players. A restart on the same world
 * directory must load the same snapshot. Rank changes need the world_progression feature, and
 * advancement announcements can be switched off in config while resets are still announced. The
 * gem helper builds a zenith:gem stack with a rarity under affix_data, so a rank drop can be seen
 * rewriting a held item.
 */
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

/** The world rank as an operator moves it with the world_rank commands. */
public class WorldRankTest {
    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    /** A loose Zenith gem of that rarity. */
    public static class_1799 gem(String rarity) {
        // The rarity goes into an affix_data compound on the stack's tag, which is the path the
        // rank test reads back after revalidation.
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
            // From Rank 0, set 2 gives revision 1 and mask 0b101: bit 0 from the starting rank and
            // bit 2 for Rank 2, with bit 1 left clear.
            assertEquals(List.of("The world is now at Rank 2."), rank(server, "set 2"));
            assertEquals(new WorldRankSnapshot(WorldRank.RANK_2, 1L, 0b101), WorldRankManager.snapshot(server));
            // The broadcast to players is worded differently from the console reply ("advanced"
            // rather than "is now at").
            assertEquals(List.of("The world has advanced to Rank 2."), TestHost.strings(player.messages));
            // A rare gem is allowed at Rank 2; lowering the rank revalidates the player's inventory.
            class_1799 gem = gem("zenith:rare");
            player.method_31548().method_5447(9, gem);

            rank(server, "set 1");
            // The same stack object now reads zenith:uncommon, so revalidation rewrites the held
            // item in place rather than replacing it.
            assertEquals("zenith:uncommon", gem.method_7969().method_10562("affix_data").method_10558("rarity"));
            assertEquals("The world has been reset to Rank 1.", TestHost.strings(player.messages).get(1));
            List<ConfigurationSyncPayload> syncs = syncs(player);
            // The three syncs are the join, set 2 and set 1, since each rank change resyncs every
            // online player. Index 2 is the most recent.
            assertEquals(3, syncs.size());
            assertEquals(WorldRank.RANK_1, syncs.get(2).worldRank());
            assertEquals(2L, syncs.get(2).worldRankRevision());
            // Lowering to Rank 1 adds bit 1 and keeps bit 2, giving 0b111. Going down never clears
            // bits that were already set.
            assertEquals(0b111, syncs.get(2).unlockedRankMask());
        } finally {
            server.stop();
        }
        // The new server reopens the same world directory. The snapshot it loads matches the one
        // from before the stop exactly.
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
            assertEquals(List.of("world_progression is off; the world stays at Rank 0."), rank(server, "advance"));
            assertEquals(WorldRankSnapshot.INITIAL, WorldRankManager.snapshot(server));
            assertEquals(1, syncs(player).size());

            // The config is swapped while the server runs and applies to the next command:
            // progression is on, and advancement announcements are off.
            TestHost.configure("{\"schema_version\": 12, \"features\": {\"world_progression\": true},"
                    + " \"announcements\": {\"rank_advancement\": false}}");
            assertEquals(List.of("The world is now at Rank 1."), rank(server, "advance"));
            // From Rank 1, set 4 gives revision 2 and adds bit 4, so the mask is 0b10011 (bits 0,
            // 1 and 4).
            rank(server, "set 4");
            // At Rank 4 there is nothing to advance to, and there is no Rank 5 to set.
            assertEquals(List.of("The world is already at Rank 4; nothing changed."), rank(server, "advance"));
            // The single reply line is a refusal. The snapshot below still shows revision 2, so
            // set 5 changed nothing.
            assertEquals(1, rank(server, "set 5").size());
            assertEquals(new WorldRankSnapshot(WorldRank.RANK_4, 2L, 0b10011), WorldRankManager.snapshot(server));
            assertEquals(List.of("The world is now at Rank 0."), rank(server, "reset"));
            // Unlike lowering with set, reset clears the mask back to bit 0 alone and bumps the
            // revision to 3.
            assertEquals(new WorldRankSnapshot(WorldRank.RANK_0, 3L, 1), WorldRankManager.snapshot(server));
            // Only the reset is announced; setting the same rank again changes nothing.
            assertEquals(List.of("The world has been reset to Rank 0."), TestHost.strings(player.messages));
            assertEquals(List.of("The world is already at Rank 0; nothing changed."), rank(server, "set 0"));
        } finally {
            server.stop();
        }
    }

    /**
     * Every world_rank command goes through the console with the mod's command prefix and returns
     * the reply lines.
     */
    private static List<String> rank(MinecraftServer server, String command) {
        return TestHost.console(server, "cydaro_rebalance world_rank " + command);
    }
}
