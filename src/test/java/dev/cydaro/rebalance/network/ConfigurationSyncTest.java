/*
 * Checks that a player who joins a running server gets one ConfigurationSyncPayload whose fields
 * match the server's live state: enabled features, config, rule and item-policy revisions, policy
 * documents, world rank and weapon level cap. It also checks that FeatureFlag's long bitmask
 * encoding round-trips and refuses bits beyond the known flags. TestHost.configure installs the
 * config JSON, and the AfterEach passes null to return to defaults so one test's config does not
 * carry into the next.
 */
package dev.cydaro.rebalance.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.cydaro.rebalance.rules.RuleReloadListener;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The configuration sync a joining player receives, and the rules its decoding rests on. */
class ConfigurationSyncTest {
    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    @Test
    void joiningPlayerReceivesTheConfiguration() {
        // The five rank_level_caps give one cap per rank. At RANK_2 the expected weaponLevelCap of
        // 15 is the entry at index 2 of [5, 10, 15, 20, 25].
        TestHost.configure("{\"schema_version\": 12, \"features\": {\"world_progression\": true, \"zenith_item_policy\": true},"
                + " \"weapon_leveling\": {\"rank_level_caps\": [5, 10, 15, 20, 25]}}");
        // The server starts with a single item-policy document that names test:hide, so the sync
        // should carry exactly one document containing that id.
        MinecraftServer server = TestHost.startServer(TestHost.POLICIES + "hide.json",
                TestHost.policy("test:hide", "minecraft:emerald", "{\"hide_rei\": true}"));
        try {
            // The rank is changed before anyone joins, so the join's own sync already carries it.
            // Moving from the initial Rank 0 gives revision 1.
            WorldRankManager.setRank(server, WorldRank.RANK_2);

            class_3222 player = TestHost.join(server, "Joiner");
            List<ConfigurationSyncPayload> syncs = TestHost.syncs(player);
            // Only the join produces a sync for this player, because the earlier rank change
            // happened while nobody was online.
            assertEquals(1, syncs.size());
            ConfigurationSyncPayload sync = syncs.get(0);
            // These fields are compared with the server's own accessors, not fixed values, so the
            // test checks that they are copied into the payload rather than what they are.
            assertEquals(ServerConfigManager.active().enabledFeatures(), sync.enabledFeatures());
            assertTrue(sync.enabledFeatures().containsAll(Set.of(FeatureFlag.WORLD_PROGRESSION, FeatureFlag.ZENITH_ITEM_POLICY)));
            assertEquals(ServerConfigManager.revision(), sync.configRevision());
            assertEquals(RuleReloadListener.revision(), sync.ruleRevision());
            assertEquals(ItemPolicyRuntime.serverSnapshot().revision(), sync.itemPolicyRevision());
            assertEquals(ItemPolicyRuntime.serverSnapshot().digest(), sync.itemPolicyDigest());
            assertEquals(1, sync.itemPolicyDocuments().size());
            assertTrue(sync.itemPolicyDocuments().values().iterator().next().contains("test:hide"));
            assertEquals(WorldRank.RANK_2, sync.worldRank());
            assertEquals(1L, sync.worldRankRevision());
            // 0b101 has bit 0 set for the starting Rank 0 and bit 2 for Rank 2. Bit 1 stays clear
            // because Rank 1 was skipped.
            assertEquals(0b101, sync.unlockedRankMask());
            assertEquals(15, sync.weaponLevelCap());
        } finally {
            server.stop();
        }
    }

    @Test
    void featureMaskRoundTripsAndUnknownBitsAreRefused() {
        Set<FeatureFlag> features = EnumSet.of(FeatureFlag.ITEM_RECIPE_DISABLING, FeatureFlag.GEM_RULES, FeatureFlag.GOETY_FOCUSES);
        assertEquals(features, FeatureFlag.fromMask(FeatureFlag.toMask(features)));
        // The low 19 bits decode to every flag while bit 19 alone is refused, so the known flags
        // sit on bits 0 through 18.
        assertEquals(EnumSet.allOf(FeatureFlag.class), FeatureFlag.fromMask((1L << 19) - 1));
        assertThrows(IllegalArgumentException.class, () -> FeatureFlag.fromMask(1L << 19));
        // Bit 0 is valid, but adding the sign bit 63 still makes the whole mask fail. A single
        // unknown bit is enough to reject it.
        assertThrows(IllegalArgumentException.class, () -> FeatureFlag.fromMask(Long.MIN_VALUE | 1L));
    }
}
