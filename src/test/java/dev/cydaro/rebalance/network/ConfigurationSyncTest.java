package dev.cydaro.rebalance.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.cydaro.rebalance.rules.RuleReloadListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The configuration sync a joining player receives, and the rules its decoding rests on. */
public class ConfigurationSyncTest {
    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    /** The configuration syncs the player was sent, decoded. */
    public static List<ConfigurationSyncPayload> syncs(class_3222 player) {
        return player.sentPackets.stream().filter(packet -> packet instanceof ServerNetworkingImpl.Payload payload
                        && payload.channel().equals(ServerConfigurationSync.PACKET_ID))
                .map(packet -> ConfigurationSyncPayload.read(((ServerNetworkingImpl.Payload) packet).data().copy())).toList();
    }

    @Test
    void joiningPlayerReceivesTheConfiguration() throws IOException {
        TestHost.configure("{\"schema_version\": 12, \"features\": {\"world_progression\": true, \"zenith_item_policy\": true},"
                + " \"weapon_leveling\": {\"rank_level_caps\": [5, 10, 15, 20, 25]}}");
        MinecraftServer server = TestHost.startServer();
        try {
            Path pack = server.worldDirectory().toPath().resolve("datapacks/sync");
            Files.createDirectories(pack.resolve("data/test/cydaro_rebalance/item_policies"));
            Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\": {\"pack_format\": 15, \"description\": \"sync\"}}");
            Files.writeString(pack.resolve("data/test/cydaro_rebalance/item_policies/hide.json"),
                    "{\"schema_version\": 1, \"policy_id\": \"test:hide\", \"priority\": 0,"
                            + " \"match\": {\"items\": [\"minecraft:emerald\"]}, \"actions\": {\"hide_rei\": true}}");
            server.reloadResources();
            WorldRankManager.setRank(server, WorldRank.RANK_2);

            class_3222 player = server.method_3760().connect(new GameProfile(UUID.randomUUID(), "Joiner"));
            List<ConfigurationSyncPayload> syncs = syncs(player);
            assertEquals(1, syncs.size());
            ConfigurationSyncPayload sync = syncs.get(0);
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
        assertEquals(EnumSet.allOf(FeatureFlag.class), FeatureFlag.fromMask((1L << 19) - 1));
        assertThrows(IllegalArgumentException.class, () -> FeatureFlag.fromMask(1L << 19));
        assertThrows(IllegalArgumentException.class, () -> FeatureFlag.fromMask(Long.MIN_VALUE | 1L));
    }
}
