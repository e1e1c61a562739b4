/*
 * Loads the server configuration from a subdirectory of the given config directory. It falls back
 * from the primary file to a last-known-good copy, and from that copy to built-in defaults. A
 * missing primary is created from defaults, together with the copy. An accepted primary is
 * re-encoded into the copy; when decoding reports a migration, the old primary is first backed up
 * and then rewritten. Every path returns a LoadResult naming the winning source, the migration
 * flag and an immutable list of messages gathered along the way.
 */
package dev.cydaro.rebalance.config;

import dev.cydaro.rebalance.util.JsonFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public final class ServerConfigStore {
    public static final String DIRECTORY_NAME = "cydaro_rebalance";
    public static final String CONFIG_FILE_NAME = "server.json";
    public static final String LAST_KNOWN_GOOD_FILE_NAME = "server.last-known-good.json";

    public LoadResult load(Path fabricConfigDirectory) {
        Path directory = fabricConfigDirectory.resolve(DIRECTORY_NAME);
        Path primary = directory.resolve(CONFIG_FILE_NAME);
        Path lastKnownGood = directory.resolve(LAST_KNOWN_GOOD_FILE_NAME);
        List<String> errors = new ArrayList<>();

        try {
            Files.createDirectories(directory);
        } catch (IOException exception) {
            errors.add("Could not create configuration directory " + directory + ": " + exception.getMessage());
            // Without the directory no file is read or written, so defaults are returned directly
            // with migrated set to false.
            return new LoadResult(ServerConfig.defaults(), Source.BUILT_IN_DEFAULTS, false, List.copyOf(errors));
        }

        if (!Files.exists(primary)) {
            ServerConfig defaults = ServerConfig.defaults();
            String json = ServerConfigCodec.encode(defaults);
            try {
                // Both files get the same encoded text, so the copy matches the new primary. If
                // the first write throws, the second is skipped, and the failure is only reported.
                JsonFiles.writeAtomically(primary, json);
                JsonFiles.writeAtomically(lastKnownGood, json);
            } catch (IOException exception) {
                errors.add("Could not write default server configuration: " + exception.getMessage());
            }
            return new LoadResult(defaults, Source.CREATED_DEFAULTS, false, List.copyOf(errors));
        }

        try {
            String raw = JsonFiles.read(primary);
            ServerConfigCodec.DecodeResult decoded = ServerConfigCodec.decode(raw);
            try {
                if (decoded.migrated()) {
                    // The backup runs before the rewrite so the pre-migration text survives. If
                    // the backup throws, the primary keeps its old content.
                    backup(primary, decoded.originalVersion());
                    JsonFiles.writeAtomically(primary, decoded.normalizedJson());
                }
                // The copy is refreshed on every accepted load, migrated or not, always with the
                // normalized text rather than the raw file.
                JsonFiles.writeAtomically(lastKnownGood, decoded.normalizedJson());
            } catch (IOException exception) {
                // Write failures are reported, but the accepted file is still used for this run.
                errors.add("Could not write the accepted server configuration: " + exception.getMessage());
            }
            return new LoadResult(decoded.config(), Source.PRIMARY, decoded.migrated(), List.copyOf(errors));
        } catch (IOException | ConfigurationException exception) {
            errors.add("Rejected " + primary + ": " + exception.getMessage());
            if (Files.exists(lastKnownGood)) {
                try {
                    // The copy is decoded but never rewritten here, even when its migrated flag is
                    // true.
                    ServerConfigCodec.DecodeResult decoded = ServerConfigCodec.decode(JsonFiles.read(lastKnownGood));
                    errors.add("Using last-known-good server configuration from " + lastKnownGood + '.');
                    return new LoadResult(decoded.config(), Source.LAST_KNOWN_GOOD, decoded.migrated(), List.copyOf(errors));
                } catch (IOException | ConfigurationException last) {
                    errors.add("Rejected " + lastKnownGood + ": " + last.getMessage());
                }
            }
            // Reached when no copy exists or when the copy was rejected as well.
            errors.add("Using built-in safe defaults; the invalid primary configuration was left untouched.");
            return new LoadResult(ServerConfig.defaults(), Source.BUILT_IN_DEFAULTS, false, List.copyOf(errors));
        }
    }

    private static void backup(Path primary, int originalVersion) throws IOException {
        // For original version 1 the name is "server.json.v1.bak". If that already exists, the
        // current epoch milliseconds are appended, so repeated migrations never overwrite an
        // earlier backup.
        String baseName = primary.getFileName() + ".v" + originalVersion + ".bak";
        Path backup = primary.resolveSibling(baseName);
        if (Files.exists(backup)) {
            backup = primary.resolveSibling(baseName + '.' + Instant.now().toEpochMilli());
        }
        Files.copy(primary, backup, StandardCopyOption.COPY_ATTRIBUTES);
    }

    /**
     * Tells callers which of the four load paths produced the config.
     */
    public enum Source { PRIMARY, CREATED_DEFAULTS, LAST_KNOWN_GOOD, BUILT_IN_DEFAULTS }

    public record LoadResult(
        ServerConfig config,
        Source source,
        boolean migrated,
        List<String> messages
    ) { }
}
