/*
 * Checks that a joined client takes its features and item policies only from the server's
 * configuration sync payload, and keeps the last payload it accepted. Each test sets the server
 * config with TestHost.configure, starts a server, joins with Main.join and then reads
 * ClientConfigurationState and ItemPolicyRuntime. The finally blocks leave and stop, and
 * restoreDefaults resets the config, so no state carries into the next test. The helper only
 * writes a value for every flag, so the client's enabled set can be compared exactly against the
 * server's.
 */
package dev.cydaro.rebalance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.cydaro.rebalance.network.ConfigurationSyncPayload;
import dev.cydaro.rebalance.network.ServerConfigurationSync;
import dev.cydaro.rebalance.progression.WorldRank;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("client")
class ConfigurationSyncClientTest {
    @AfterEach
    void restoreDefaults() {
        // Passing null puts the host back on its default configuration, so features set by one
        // test do not carry over into the next.
        TestHost.configure(null);
    }

    /** A schema-12 config naming every feature: these on, the rest off (features left out keep their defaults). */
    static String only(FeatureFlag... on) {
        // Set.of throws on a repeated flag, so each flag may be passed at most once; with no
        // arguments every flag is written as false.
        Set<FeatureFlag> enabled = Set.of(on);
        return "{\"schema_version\": 12, \"features\": {" + Arrays.stream(FeatureFlag.values())
                .map(flag -> "\"" + flag.jsonName() + "\": " + enabled.contains(flag)).collect(Collectors.joining(", ")) + "}}";
    }

    static Set<FeatureFlag> clientFeatures() {
        // Collects the flags the client currently reports as enabled into an EnumSet; with no
        // accepted sync the result is empty, as the leave check below expects.
        return Arrays.stream(FeatureFlag.values()).filter(ClientConfigurationState::isEnabled)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(FeatureFlag.class)));
    }

    @Test
    void joinedClientTakesTheServersFeaturesAndPoliciesFollowsChangesAndDropsThemOnLeaving() {
        TestHost.configure(only(FeatureFlag.GEM_RULES, FeatureFlag.ZENITH_ITEM_POLICY));
        MinecraftServer server = TestHost.startServer(TestHost.POLICIES + "hide.json",
                TestHost.policy("test:hide", "minecraft:emerald", "{\"hide_rei\": true}"));
        class_1799 emerald = new class_1799(class_1802.field_8687);
        try {
            Main.join(server);
            // After joining, exactly the two flags switched on at the server are enabled on the
            // client, and none of its other flags are.
            assertEquals(EnumSet.of(FeatureFlag.GEM_RULES, FeatureFlag.ZENITH_ITEM_POLICY), clientFeatures());
            ConfigurationSyncPayload accepted = ClientConfigurationState.active().orElseThrow();
            // The accepted payload carries the same item-policy digest and revision as the
            // server's snapshot, which is why the emerald hide rule from hide.json applies on the
            // client.
            assertEquals(ItemPolicyRuntime.serverSnapshot().digest(), accepted.itemPolicyDigest());
            assertEquals(ItemPolicyRuntime.serverSnapshot().revision(), accepted.itemPolicyRevision());
            assertTrue(ItemPolicyRuntime.shouldHideReiClient(emerald));

            // The new configuration reaches the already joined client without a rejoin, and the
            // item policy still applies under the new flag set.
            TestHost.configure(only(FeatureFlag.ZENITH_ITEM_POLICY, FeatureFlag.SURVEYORS_MONOCLE));
            assertEquals(EnumSet.of(FeatureFlag.ZENITH_ITEM_POLICY, FeatureFlag.SURVEYORS_MONOCLE), clientFeatures());
            assertTrue(ItemPolicyRuntime.shouldHideReiClient(emerald));

            // Leaving drops the features, the accepted payload and the policy. The finally block
            // calls leave again, so a second leave with no session must not fail.
            Main.leave();
            assertEquals(Set.of(), clientFeatures());
            assertTrue(ClientConfigurationState.active().isEmpty());
            assertFalse(ItemPolicyRuntime.shouldHideReiClient(emerald));
        } finally {
            Main.leave();
            server.stop();
        }
    }

    @Test
    void malformedOrMismatchedSyncsAreRejectedAndTheLastAcceptedOneStays() {
        TestHost.configure(only(FeatureFlag.GEM_RULES));
        MinecraftServer server = TestHost.startServer();
        try {
            class_3222 player = Main.join(server);
            // A buffer holding only one long cannot be read as a full payload.
            class_2540 truncated = PacketByteBufs.create();
            truncated.writeLong(1L);
            ServerPlayNetworking.send(player, ServerConfigurationSync.PACKET_ID, truncated);
            // Documents whose digest does not match what the server claims.
            class_2540 mismatched = PacketByteBufs.create();
            // This payload would enable a different flag, so the assertion below shows it was not
            // applied.
            new ConfigurationSyncPayload(9, 9, 9, "not the digest", Map.of(), EnumSet.of(FeatureFlag.SURVEYORS_MONOCLE),
                    WorldRank.RANK_0, 0, 1, 100).write(mismatched);
            ServerPlayNetworking.send(player, ServerConfigurationSync.PACKET_ID, mismatched);

            // Neither packet replaced the accepted state: only the flag from the join's sync is
            // still on.
            assertEquals(EnumSet.of(FeatureFlag.GEM_RULES), clientFeatures());
        } finally {
            Main.leave();
            server.stop();
        }
    }
}
