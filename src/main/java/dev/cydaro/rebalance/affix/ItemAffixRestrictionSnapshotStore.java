/*
 * Saves a snapshot as JSON holding schema_version 1, the snapshot digest and one
 * source-plus-document entry per restriction, and loads such a file back through the same decoding
 * a live reload uses. Loading rebuilds a source-to-document map, passes it to a fresh
 * ItemAffixRestrictionReloadService, and keeps the result only when it is accepted and its digest
 * equals the stored one. Content problems become ConfigurationException and a missing file an
 * IOException. Because the fresh service starts from the empty snapshot, a loaded snapshot has
 * revision 1; restore raises that above the active revision.
 */
package dev.cydaro.rebalance.affix;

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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Persists the last accepted item-affix restrictions; load only returns a snapshot that passes
 * full validation again and matches its stored digest.
 */
public final class ItemAffixRestrictionSnapshotStore {
    /**
     * Stored documents are turned back into text with this same Gson before decoding, so the
     * decoder sees pretty-printed JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public void save(final Path path, final ItemAffixRestrictionSnapshot snapshot) throws IOException {
        final JsonObject root = new JsonObject();
        // Load rejects any other value, so a change of layout needs a new number both here and in
        // the load check.
        root.addProperty("schema_version", 1);
        root.addProperty("digest", snapshot.digest());
        final JsonArray documents = new JsonArray();
        // Sorted by source so the same snapshot always gives the same file text.
        snapshot.restrictions().values().stream()
                .sorted(Comparator.comparing(restriction -> restriction.source().toString()))
                .forEach(restriction -> {
                    final JsonObject stored = new JsonObject();
                    stored.addProperty("source", restriction.source().toString());
                    // The canonical text is parsed into a JSON tree so the file holds it as a
                    // nested object rather than a quoted string.
                    stored.add("document", JsonParser.parseString(restriction.canonicalDocument()));
                    documents.add(stored);
                });
        root.add("documents", documents);
        JsonFiles.writeAtomically(path, GSON.toJson(root) + System.lineSeparator());
    }

    public ItemAffixRestrictionSnapshot load(final Path path) throws IOException, ConfigurationException {
        // A missing file is an IOException, so callers can tell absence from bad content.
        if (!Files.exists(path)) {
            throw new IOException("Last-known-good item-affix restriction file does not exist: " + path);
        }
        final JsonElement parsed;
        try {
            // Any runtime failure while reading or parsing becomes a ConfigurationException that
            // names invalid JSON.
            parsed = JsonParser.parseString(JsonFiles.read(path));
        } catch (final RuntimeException exception) {
            throw new ConfigurationException("Last-known-good item-affix restrictions are not valid JSON.", exception);
        }
        if (!parsed.isJsonObject()) {
            throw new ConfigurationException("Last-known-good item-affix restriction root must be an object.");
        }
        final JsonObject root = parsed.getAsJsonObject();
        try {
            // A schema_version that is not a number makes getAsInt throw, which the catch at the
            // end turns into a structure error.
            if (!root.has("schema_version") || root.get("schema_version").getAsInt() != 1) {
                throw new ConfigurationException("Unsupported last-known-good item-affix restriction schema.");
            }
            if (!root.has("documents") || !root.get("documents").isJsonArray()) {
                throw new ConfigurationException("Last-known-good item-affix restrictions must contain a documents array.");
            }
            final Map<class_2960, String> resources = new LinkedHashMap<>();
            // Counts entries from zero for the messages; every failing entry throws before the
            // increment, so it always equals the entry's position.
            int index = 0;
            for (final JsonElement element : root.getAsJsonArray("documents")) {
                if (!element.isJsonObject()) {
                    throw new ConfigurationException("Last-known-good item-affix restriction entry " + index + " is not an object.");
                }
                final JsonObject stored = element.getAsJsonObject();
                // A source that is missing, not a primitive, or that method_12829 yields null for
                // is rejected as having no valid source.
                final class_2960 source = stored.has("source") && stored.get("source").isJsonPrimitive()
                        ? class_2960.method_12829(stored.get("source").getAsString()) : null;
                if (source == null) {
                    throw new ConfigurationException("Last-known-good item-affix restriction entry " + index + " has no valid source.");
                }
                if (!stored.has("document") || !stored.get("document").isJsonObject()) {
                    throw new ConfigurationException("Last-known-good item-affix restriction entry " + index + " has no document.");
                }
                // Two entries naming the same source reject the file at the second one, instead of
                // one silently replacing the other.
                if (resources.putIfAbsent(source, GSON.toJson(stored.get("document"))) != null) {
                    throw new ConfigurationException("Duplicate last-known-good item-affix restriction source " + source + ".");
                }
                index++;
            }
            // The stored documents go through the normal reload validation, so a hand-edited file
            // cannot bypass it.
            final ItemAffixRestrictionReloadResult result = new ItemAffixRestrictionReloadService().reload(resources);
            // Each joined error already reads "<source>: <message>", so a two-error failure lists
            // both sources separated by "; ".
            if (!result.accepted()) {
                throw new ConfigurationException("Last-known-good item-affix restrictions failed validation: "
                        + String.join("; ", result.errors()));
            }
            // The digest is recomputed from the decoded documents, so a document edited without
            // updating the stored digest fails here even when it validates; a missing digest fails
            // too.
            if (!root.has("digest") || !root.get("digest").getAsString().equals(result.activeSnapshot().digest())) {
                throw new ConfigurationException("Last-known-good item-affix restriction digest does not match its contents.");
            }
            return result.activeSnapshot();
        } catch (final IllegalStateException | UnsupportedOperationException | NumberFormatException exception) {
            // Gson's getAsInt/getAsString throw these for values of the wrong kind.
            throw new ConfigurationException("Last-known-good item-affix restriction structure is invalid.", exception);
        }
    }
}
