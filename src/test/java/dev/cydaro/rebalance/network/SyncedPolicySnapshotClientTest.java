package dev.cydaro.rebalance.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.client.ClientConfigurationState;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The item-policy snapshot a joined client takes from the configuration sync, and drops on disconnect. */
@Tag("client")
class SyncedPolicySnapshotClientTest {
    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    @Test
    void syncedPoliciesAreInstalledAndClearedOnDisconnect() throws IOException {
        TestHost.configure(TestHost.featuresOn("zenith_item_policy"));
        MinecraftServer server = TestHost.startServer();
        try {
            Path pack = server.worldDirectory().toPath().resolve("datapacks/sync");
            Files.createDirectories(pack.resolve("data/test/cydaro_rebalance/item_policies"));
            Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\": {\"pack_format\": 15, \"description\": \"sync\"}}");
            Files.writeString(pack.resolve("data/test/cydaro_rebalance/item_policies/hide.json"),
                    "{\"schema_version\": 1, \"policy_id\": \"test:hide\", \"priority\": 0,"
                            + " \"match\": {\"items\": [\"minecraft:emerald\"]}, \"actions\": {\"hide_rei\": true}}");
            server.reloadResources();
            Main.join(server);
            ConfigurationSyncPayload accepted = ClientConfigurationState.active().orElseThrow();
            assertEquals(ItemPolicyRuntime.serverSnapshot().digest(), accepted.itemPolicyDigest());
            assertEquals(ItemPolicyRuntime.serverSnapshot().revision(), accepted.itemPolicyRevision());
            assertTrue(ItemPolicyRuntime.shouldHideReiClient(new class_1799(class_1802.field_8687)));

            Main.leave();
            assertTrue(ClientConfigurationState.active().isEmpty());
            assertFalse(ItemPolicyRuntime.shouldHideReiClient(new class_1799(class_1802.field_8687)));
        } finally {
            Main.leave();
            server.stop();
        }
    }
}
