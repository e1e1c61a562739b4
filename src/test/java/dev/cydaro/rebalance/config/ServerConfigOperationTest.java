/*
 * Drives server.json the way an operator would: full starts through the vanilla server main class
 * with console input, and in-process reloads through TestHost.configure and
 * ServerConfigManager.reloadFromDisk. The tests check the files on disk, the console output, the
 * active feature set and the configuration sync sent to a joined player. After each test the
 * last-known-good file in the real config directory is deleted and the defaults reapplied, so one
 * test's fallback cannot feed the next.
 */
package dev.cydaro.rebalance.config;

import static dev.cydaro.rebalance.TestHost.syncs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.network.ConfigurationSyncPayload;
import dev.cydaro.rebalance.progression.WorldRankTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** server.json as an operator uses it: at start, and through ServerConfigManager.reloadFromDisk(). */
class ServerConfigOperationTest {
    private static final String MAIN = "net.minecraft.server.Main";
    /**
     * Piped to the server's console: it prints the weapon-leveling cap line, then stops the
     * server, so runStart returns the captured output.
     */
    private static final String INSPECT = "cydaro_rebalance weapon_leveling inspect\nstop\n";

    @AfterEach
    void restoreDefaults() throws IOException {
        Files.deleteIfExists(configDirectory().resolve(ServerConfigStore.LAST_KNOWN_GOOD_FILE_NAME));
        TestHost.configure(null);
    }

    private static Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir().resolve(ServerConfigStore.DIRECTORY_NAME);
    }

    @Test
    void startWritesDefaultsMigratesAnOlderSchemaAndFallsBackOnABadFile(@TempDir Path run) throws IOException {
        // The run directory starts empty, so the first start writes the defaults to both files,
        // byte-identical to ServerConfigCodec's encoding.
        Path directory = run.resolve("config/cydaro_rebalance");
        TestHost.runStart(MAIN, run, "stop\n");
        String defaults = ServerConfigCodec.encode(ServerConfig.defaults());
        assertEquals(defaults, Files.readString(directory.resolve("server.json")));
        assertEquals(defaults, Files.readString(directory.resolve("server.last-known-good.json")));

        // The schema-11 file is migrated on start. The original is kept as server.json.v11.bak,
        // the rewrite begins with schema_version 12, and its weapon_leveling_caps value survives,
        // as the inspect line shows.
        String older = "{\"schema_version\": 11, \"features\": {\"weapon_leveling_caps\": true}}";
        Files.writeString(directory.resolve("server.json"), older);
        String migrated = TestHost.runStart(MAIN, run, INSPECT);
        assertTrue(migrated.contains("Migrated Cydaro Zenith Rebalance server configuration to schema 12."), migrated);
        assertTrue(migrated.contains("Weapon Leveling rank cap: 100 at Rank 0. Feature: enabled."), migrated);
        assertEquals(older, Files.readString(directory.resolve("server.json.v11.bak")));
        assertTrue(Files.readString(directory.resolve("server.json")).startsWith("{\n  \"schema_version\": 12,"));

        // A string where a boolean belongs is rejected. The start falls back to the
        // last-known-good copy and leaves the bad file on disk untouched.
        String bad = "{\"schema_version\": 12, \"features\": {\"weapon_leveling_caps\": \"yes\"}}";
        Files.writeString(directory.resolve("server.json"), bad);
        String fallback = TestHost.runStart(MAIN, run, INSPECT);
        assertTrue(fallback.contains("Rejected " + directory.resolve("server.json") + ": "), fallback);
        assertTrue(fallback.contains("Using last-known-good server configuration from "), fallback);
        // The last-known-good copy is the migrated file, with the feature on.
        assertTrue(fallback.contains("Feature: enabled."), fallback);
        assertEquals(bad, Files.readString(directory.resolve("server.json")));
    }

    @Test
    void reloadAppliesEditsRevalidatesPlayersAndResyncs() {
        MinecraftServer server = TestHost.startServer();
        try {
            class_3222 player = TestHost.join(server, "Operator");
            // An epic gem sits in inventory slot 9 before gem_rules is on. Enabling the feature
            // lowers that same stack to common, the rank-0 cap.
            class_1799 gem = WorldRankTest.gem("zenith:epic");
            player.method_31548().method_5447(9, gem);
            // Counting earlier syncs lets the test expect exactly one new sync from the reload.
            int syncsBefore = syncs(player).size();

            TestHost.configure(TestHost.featuresOn("gem_rules", "weapon_leveling_caps"));
            assertEquals(List.of("Weapon Leveling rank cap: 100 at Rank 0. Feature: enabled."),
                    TestHost.console(server, "cydaro_rebalance weapon_leveling inspect"));
            assertEquals("zenith:common", gem.method_7969().method_10562("affix_data").method_10558("rarity"));
            List<ConfigurationSyncPayload> syncs = syncs(player);
            assertEquals(syncsBefore + 1, syncs.size());
            // The newest sync must carry the manager's current revision and the just-enabled
            // GEM_RULES.
            assertEquals(ServerConfigManager.revision(), syncs.get(syncs.size() - 1).configRevision());
            assertTrue(syncs.get(syncs.size() - 1).enabledFeatures().contains(FeatureFlag.GEM_RULES));

            // Switched off again, the feature is off for the next command.
            TestHost.configure(TestHost.featuresOn("gem_rules"));
            assertEquals(List.of("Weapon Leveling rank cap: 100 at Rank 0. Feature: disabled."),
                    TestHost.console(server, "cydaro_rebalance weapon_leveling inspect"));
        } finally {
            server.stop();
        }
    }

    @Test
    void reloadReturnsFalseOnlyWhenBuiltInDefaultsEndUpActive() throws IOException {
        Path primary = configDirectory().resolve(ServerConfigStore.CONFIG_FILE_NAME);
        Path lastKnownGood = configDirectory().resolve(ServerConfigStore.LAST_KNOWN_GOOD_FILE_NAME);
        // A missing file: the defaults are written and count as read from disk.
        Files.deleteIfExists(primary);
        assertTrue(ServerConfigManager.reloadFromDisk());
        assertTrue(Files.exists(primary));

        // This accepted file also becomes the last-known-good copy used by the next step.
        Files.writeString(primary, TestHost.featuresOn("gem_rules"));
        assertTrue(ServerConfigManager.reloadFromDisk());
        // A rejected file runs on the last-known-good copy, which the accepted file refreshed.
        Files.writeString(primary, "{\"schema_version\": 13}");
        assertTrue(ServerConfigManager.reloadFromDisk());
        assertTrue(ServerConfigManager.active().isEnabled(FeatureFlag.GEM_RULES));
        // The rejected file is left on disk exactly as written.
        assertEquals("{\"schema_version\": 13}", Files.readString(primary));

        // With the copy unreadable too, only the built-in defaults remain.
        Files.writeString(lastKnownGood, "not json");
        // false means the built-in defaults are active, which the default feature set confirms.
        assertFalse(ServerConfigManager.reloadFromDisk());
        assertEquals(ServerConfig.defaults().enabledFeatures(), ServerConfigManager.active().enabledFeatures());
    }
}
