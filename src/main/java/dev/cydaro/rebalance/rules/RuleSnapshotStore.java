/*
 * Saves the active rule snapshot as JSON and rebuilds it from that file on startup. save writes a
 * root object with schema version 1 and the snapshot digest, plus one entry per rule carrying its
 * id, source, flags and a nested range, and hands the text to JsonFiles.writeAtomically. load
 * reads the file back, turns each entry into a resource text keyed by its source, and runs all of
 * them through RuleReloadService, so recovered rules pass the same validation as a command reload.
 * When the file stores a digest, it must equal the digest of the rebuilt snapshot.
 */
package dev.cydaro.rebalance.rules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cydaro.rebalance.config.ConfigurationException;
import dev.cydaro.rebalance.util.JsonFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Persists the most recent accepted rule snapshot.
 *
 * <p>The file contains per-rule reload inputs, not only normalized values. This makes startup
 * recovery use the same schema, identity, source, and validation rules as command-based reloads.
 */
public final class RuleSnapshotStore {
    public static final String FILE_NAME = "rules.last-known-good.json";

    /**
     * Pretty printing keeps the file readable by hand, and with HTML escaping off, characters such
     * as '<' or '=' stay literal. read uses the same instance to turn each stripped entry back
     * into text.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Writes the snapshot atomically. */
    public void save(final Path path, final RuleSnapshot snapshot) throws IOException {
        final var root = new JsonObject();
        // The root version is fixed at 1, and read rejects a file with any other root version.
        root.addProperty("schema_version", 1);
        root.addProperty("digest", snapshot.digest());
        final var entries = new JsonArray();
        for (final RuleDefinition definition : snapshot.rules().values()) {
            final var entry = new JsonObject();
            // Each entry also keeps its own schema version from the definition, separate from the
            // root one, so the reload service sees the same field it would see in a normal rule
            // file.
            entry.addProperty("schema_version", definition.schemaVersion());
            entry.addProperty("rule_id", definition.id().toString());
            // The source is written into the entry only so that read can recover it as the map
            // key; read strips it again before validation.
            entry.addProperty("source", definition.source().toString());
            entry.addProperty("enabled", definition.enabled());
            entry.addProperty("priority", definition.priority());
            final var range = new JsonObject();
            range.addProperty("minimum", definition.minimum());
            range.addProperty("maximum", definition.maximum());
            entry.add("range", range);
            entries.add(entry);
        }
        root.add("rules", entries);
        // A trailing line separator is added after the JSON body.
        JsonFiles.writeAtomically(path, GSON.toJson(root) + System.lineSeparator());
    }

    /**
     * Reloads a snapshot by routing entries through the normal reload service.
     */
    public RuleSnapshot load(final Path path) throws IOException, ConfigurationException {
        try {
            return read(path);
        } catch (final IllegalStateException | NumberFormatException | UnsupportedOperationException exception) {
            // Gson's getAsInt/getAsString throw these for a schema_version or digest of the wrong kind.
            throw new ConfigurationException("Last-known-good rules structure is invalid.", exception);
        }
    }

    private RuleSnapshot read(final Path path) throws IOException, ConfigurationException {
        // A missing file is reported as an IOException, not as a ConfigurationException, so a
        // caller can tell an absent snapshot from a broken one.
        if (!Files.exists(path)) {
            throw new IOException("Last-known-good rules file does not exist: " + path);
        }
        final JsonElement parsed;
        try {
            // Any runtime failure from the parser, such as truncated or malformed text, becomes a
            // ConfigurationException.
            parsed = JsonParser.parseString(JsonFiles.read(path));
        } catch (RuntimeException exception) {
            throw new ConfigurationException("Last-known-good rules are not valid JSON.", exception);
        }
        if (!parsed.isJsonObject()) {
            throw new ConfigurationException("Last-known-good rules root must be an object.");
        }
        final JsonObject root = parsed.getAsJsonObject();
        // A version that is present but not numeric throws from getAsInt, and load turns that into
        // a ConfigurationException.
        if (!root.has("schema_version") || root.get("schema_version").getAsInt() != 1) {
            throw new ConfigurationException("Unsupported last-known-good rules schema.");
        }
        if (!root.has("rules") || !root.get("rules").isJsonArray()) {
            throw new ConfigurationException("Last-known-good rules must contain a rules array.");
        }
        // Insertion order follows the file. Two entries with the same source leave only the later
        // one, because put replaces the earlier value.
        final Map<class_2960, String> resources = new LinkedHashMap<>();
        final JsonArray entries = root.getAsJsonArray("rules");
        // Zero-based position of the current entry, used only in error messages.
        int index = 0;
        for (final JsonElement element : entries) {
            if (!element.isJsonObject()) {
                throw new ConfigurationException("Last-known-good rule entry " + index + " is not an object.");
            }
            final JsonObject object = element.getAsJsonObject();
            if (!object.has("source") || !object.get("source").isJsonPrimitive()) {
                throw new ConfigurationException("Last-known-good rule entry " + index + " has no source.");
            }
            // A null result from parsing the id string is treated as an invalid source.
            final class_2960 source = class_2960.method_12829(object.get("source").getAsString());
            if (source == null) {
                throw new ConfigurationException("Last-known-good rule entry " + index + " has an invalid source.");
            }
            // The copy keeps the parsed tree unchanged while the source is removed. For example,
            // an entry holding schema_version, rule_id, source, enabled, priority and range
            // becomes a resource holding all of these except source.
            final JsonObject data = object.deepCopy();
            data.remove("source");
            resources.put(source, GSON.toJson(data));
            index++;
        }
        // The whole set is validated at once, so a single bad entry rejects the snapshot and the
        // joined error list appears in the message.
        final RuleReloadResult result = new RuleReloadService().reload(resources);
        if (!result.accepted()) {
            throw new ConfigurationException("Last-known-good rules failed validation: " + String.join("; ", result.errors()));
        }
        // The digest is optional: a file without it skips the check. A non-string digest throws
        // from getAsString, which load converts.
        if (root.has("digest") && !root.get("digest").getAsString().equals(result.activeSnapshot().digest())) {
            throw new ConfigurationException("Last-known-good rules digest does not match its contents.");
        }
        return result.activeSnapshot();
    }
}
