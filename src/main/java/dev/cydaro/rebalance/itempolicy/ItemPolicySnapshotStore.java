/*
 * Persists an item-policy snapshot as a JSON file and reads it back with full re-validation. save
 * writes schema_version 1, the snapshot's digest and one entry per source, then hands the text to
 * JsonFiles.writeAtomically. load checks that the file exists, parses it, checks the schema
 * version and the shape of every entry, and collects the documents keyed by source. It then runs
 * them through a new ItemPolicyReloadService and returns the rebuilt snapshot only if validation
 * passes and the stored digest equals the rebuilt digest. A missing file raises IOException, and
 * every content fault raises ConfigurationException.
 */
package dev.cydaro.rebalance.itempolicy;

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

public final class ItemPolicySnapshotStore {
    public static final String FILE_NAME = "item-policies.last-known-good.json";

    /**
     * Pretty-printed with HTML escaping off, so characters such as < and = stay literal. load also
     * re-serialises each document through this instance, so validation always receives
     * pretty-printed strings.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public void save(Path path, ItemPolicySnapshot snapshot) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("schema_version", 1);
        root.addProperty("digest", snapshot.digest());
        JsonArray documents = new JsonArray();
        // Entries are sorted by the string form of the key, so the same entries produce the same
        // document order whatever order the map iterates in.
        snapshot.documents().entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(class_2960::toString)))
                .forEach(entry -> {
                    JsonObject stored = new JsonObject();
                    stored.addProperty("source", entry.getKey().toString());
                    // Each stored value is a JSON string that is parsed back into a tree, so the
                    // file nests it as an object rather than an escaped string; text that is not
                    // valid JSON throws here, before anything is written.
                    stored.add("document", JsonParser.parseString(entry.getValue()));
                    documents.add(stored);
                });
        root.add("documents", documents);
        JsonFiles.writeAtomically(path, GSON.toJson(root) + System.lineSeparator());
    }

    public ItemPolicySnapshot load(Path path) throws IOException, ConfigurationException {
        if (!Files.exists(path)) {
            throw new IOException("Last-known-good item-policy file does not exist: " + path);
        }

        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(JsonFiles.read(path));
        } catch (RuntimeException exception) {
            throw new ConfigurationException("Last-known-good item policies are not valid JSON.", exception);
        }
        if (!parsed.isJsonObject()) {
            throw new ConfigurationException("Last-known-good item-policy root must be an object.");
        }
        var root = parsed.getAsJsonObject();
        try {
            // A missing or non-numeric schema_version is rejected; getAsInt on a non-primitive
            // throws UnsupportedOperationException, on a non-numeric string NumberFormatException,
            // both caught below.
            if (!root.has("schema_version") || root.get("schema_version").getAsInt() != 1) {
                throw new ConfigurationException("Unsupported last-known-good item-policy schema.");
            }
            if (!root.has("documents") || !root.get("documents").isJsonArray()) {
                throw new ConfigurationException("Last-known-good item policies must contain a documents array.");
            }

            // LinkedHashMap keeps file order for validation; putIfAbsent below returns the earlier
            // value when a source repeats, and that non-null return is treated as a duplicate.
            Map<class_2960, String> resources = new LinkedHashMap<>();
            // Used only in error messages; because any failing entry throws, it always equals the
            // position of the current element.
            int index = 0;
            for (JsonElement element : root.getAsJsonArray("documents")) {
                if (!element.isJsonObject()) {
                    throw new ConfigurationException("Last-known-good item-policy entry " + index + " is not an object.");
                }
                var stored = element.getAsJsonObject();
                // isJsonPrimitive also accepts numbers and booleans, and getAsString turns those
                // into text before method_12829 sees them.
                if (!stored.has("source") || !stored.get("source").isJsonPrimitive()) {
                    throw new ConfigurationException("Last-known-good item-policy entry " + index + " has no source.");
                }
                class_2960 source = class_2960.method_12829(stored.get("source").getAsString());
                if (source == null) {
                    throw new ConfigurationException("Last-known-good item-policy entry " + index + " has an invalid source.");
                }
                if (!stored.has("document") || !stored.get("document").isJsonObject()) {
                    throw new ConfigurationException("Last-known-good item-policy entry " + index + " has no document.");
                }
                if (resources.putIfAbsent(source, GSON.toJson(stored.get("document"))) != null) {
                    throw new ConfigurationException("Duplicate last-known-good item-policy source " + source + ".");
                }
                index++;
            }

            // A separate service is built only for validation; when it rejects the documents, the
            // errors in its result are joined with "; " into the message.
            ItemPolicyReloadService validator = new ItemPolicyReloadService();
            ItemPolicyReloadResult result = validator.reload(resources);
            if (!result.accepted()) {
                throw new ConfigurationException("Last-known-good item policies failed validation: "
                        + String.join("; ", result.errors()));
            }
            // The digest is compared with the rebuilt snapshot's digest, so this check can only
            // run after validation; a missing or different digest rejects the file, and an
            // object-valued digest throws UnsupportedOperationException, which the catch below
            // handles.
            if (!root.has("digest") || !root.get("digest").getAsString().equals(result.activeSnapshot().digest())) {
                throw new ConfigurationException("Last-known-good item-policy digest does not match its contents.");
            }
            return result.activeSnapshot();
        } catch (IllegalStateException | NumberFormatException | UnsupportedOperationException exception) {
            // Gson's typed getters throw these three on wrongly shaped values, and all of them are
            // reported as one structural error that keeps the cause.
            throw new ConfigurationException("Last-known-good item-policy structure is invalid.", exception);
        }
    }
}
