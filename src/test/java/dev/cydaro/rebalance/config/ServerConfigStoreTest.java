/*
 * Checks ServerConfigStore.load against a temporary config directory. It covers rejection of
 * unknown keys and out-of-range values, with messages naming the key, fallback to the
 * last-known-good copy, and keeping an accepted primary file when that copy cannot be written.
 * loadWithPrimary first loads once so the default files exist, then overwrites the primary and
 * loads again through a new store.
 */
package dev.cydaro.rebalance.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConfigStoreTest {
    @TempDir
    Path configDirectory;

    private Path file(String name) {
        return configDirectory.resolve(ServerConfigStore.DIRECTORY_NAME).resolve(name);
    }

    private ServerConfigStore.LoadResult loadWithPrimary(String json) throws Exception {
        new ServerConfigStore().load(configDirectory);
        Files.writeString(file(ServerConfigStore.CONFIG_FILE_NAME), json);
        return new ServerConfigStore().load(configDirectory);
    }

    @Test
    void unknownKeyIsRejectedAndLastKnownGoodUsed() throws Exception {
        ServerConfigStore.LoadResult result = loadWithPrimary("{\"schema_version\": 12, \"colour\": 1}");

        assertEquals(ServerConfigStore.Source.LAST_KNOWN_GOOD, result.source());
        // The fallback holds the defaults written by the first load.
        assertEquals(ServerConfig.defaults(), result.config());
        assertTrue(result.messages().get(0).contains("'colour'"), result.messages().get(0));
    }

    @Test
    void acceptedFileIsUsedWhenItsLastKnownGoodCopyCannotBeWritten() throws Exception {
        new ServerConfigStore().load(configDirectory);
        Files.delete(file(ServerConfigStore.LAST_KNOWN_GOOD_FILE_NAME));
        // The last-known-good path is turned into a directory with a child, so writing the copy
        // fails while the primary stays valid; the failure is reported as the first message.
        Files.createDirectories(file(ServerConfigStore.LAST_KNOWN_GOOD_FILE_NAME).resolve("blocked"));
        ServerConfigStore.LoadResult result = new ServerConfigStore().load(configDirectory);

        assertEquals(ServerConfigStore.Source.PRIMARY, result.source());
        assertTrue(result.messages().get(0).startsWith("Could not write"), result.messages().get(0));
    }

    @Test
    void outOfRangeValueIsRejectedWithItsName() throws Exception {
        ServerConfigStore.LoadResult result = loadWithPrimary(
                "{\"schema_version\": 12, \"surveyors_monocle\": {\"maximum_results\": 5000}}");

        assertEquals(ServerConfigStore.Source.LAST_KNOWN_GOOD, result.source());
        // The file is already at schema 12, so nothing is migrated.
        assertFalse(result.migrated());
        assertTrue(result.messages().get(0).contains("maximum_results"), result.messages().get(0));
    }
}
