/*
 * Turns the text of one item-affix restriction JSON document into a validated
 * ItemAffixRestrictionDefinition, or throws a checked validation exception. The message names the
 * JSON path of the first problem found. decode parses the root, rejects unknown keys at each level
 * and reads typed fields through small helpers. Those helpers share one rule: absent optional
 * fields become defaults, while present fields of the wrong type fail. Cross-field rules are then
 * applied: the schema version must match, an affix may not conflict with itself, the world rank
 * must fall in 0 to 4, and an enabled restriction needs at least one constraint. The parsed root
 * is re-serialized as the canonical document.
 */
package dev.cydaro.rebalance.affix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * Strict decoder that normalizes one item-affix restriction JSON document.
 */
final class ItemAffixRestrictionCodec {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Whitelist of top-level keys; any other key, including a misspelling, fails the whole
     * document.
     */
    private static final Set<String> ROOT_KEYS = Set.of(
            "schema_version", "affix", "enabled", "rarity", "items", "conflicts", "progression");
    private static final Set<String> RARITY_KEYS = Set.of("minimum", "maximum");
    private static final Set<String> ITEM_KEYS = Set.of("allowed_ids", "allowed_tags", "forbidden_ids", "forbidden_tags");
    private static final Set<String> PROGRESSION_KEYS = Set.of("minimum_world_rank");
    /**
     * Per-array cap, applied separately to each identifier list, checked before any element is
     * parsed.
     */
    private static final int MAXIMUM_IDENTIFIERS = 256;

    private ItemAffixRestrictionCodec() {}

    /**
     * Validation stops at the first failure, so a document with several problems reports only the
     * earliest one in the order below.
     */
    static ItemAffixRestrictionDefinition decode(final class_2960 source, final String json)
            throws ItemAffixRestrictionValidationException {
        final JsonObject root = parseRoot(json);
        rejectUnknownKeys(root, ROOT_KEYS, "restriction");

        // schema_version is required and must be exactly CURRENT_SCHEMA_VERSION; both older and
        // newer values are rejected.
        final int schemaVersion = requireInteger(root, "schema_version", "restriction");
        if (schemaVersion != ItemAffixRestrictionDefinition.CURRENT_SCHEMA_VERSION) {
            throw new ItemAffixRestrictionValidationException("unsupported schema_version "
                    + schemaVersion + "; expected " + ItemAffixRestrictionDefinition.CURRENT_SCHEMA_VERSION + ".");
        }
        final class_2960 affixId = requireIdentifier(root, "affix", "restriction");
        // An omitted "enabled" defaults to true, which makes the constraint check further down
        // apply.
        final boolean enabled = optionalBoolean(root, "enabled", true, "restriction");

        // optionalObject returns an empty object for a missing section, so the key check and field
        // reads below need no null handling.
        final JsonObject rarity = optionalObject(root, "rarity", "restriction");
        rejectUnknownKeys(rarity, RARITY_KEYS, "restriction.rarity");
        final Optional<class_2960> minimumRarity = optionalIdentifier(rarity, "minimum", "restriction.rarity");
        final Optional<class_2960> maximumRarity = optionalIdentifier(rarity, "maximum", "restriction.rarity");

        final JsonObject items = optionalObject(root, "items", "restriction");
        rejectUnknownKeys(items, ITEM_KEYS, "restriction.items");
        final Set<class_2960> allowedItemIds = identifierSet(items, "allowed_ids", "restriction.items");
        final Set<class_2960> allowedItemTags = identifierSet(items, "allowed_tags", "restriction.items");
        final Set<class_2960> forbiddenItemIds = identifierSet(items, "forbidden_ids", "restriction.items");
        final Set<class_2960> forbiddenItemTags = identifierSet(items, "forbidden_tags", "restriction.items");

        final Set<class_2960> conflicts = identifierSet(root, "conflicts", "restriction");
        // Self-conflict is detected after both values are parsed, so "ns:a" in conflicts matches
        // an affix written the same way.
        if (conflicts.contains(affixId)) {
            throw new ItemAffixRestrictionValidationException("restriction.conflicts cannot contain its own affix "
                    + affixId + '.');
        }

        final JsonObject progression = optionalObject(root, "progression", "restriction");
        rejectUnknownKeys(progression, PROGRESSION_KEYS, "restriction.progression");
        final Optional<Integer> minimumWorldRank =
                optionalInteger(progression, "minimum_world_rank", "restriction.progression");
        // The accepted range is 0 to 4 inclusive; for example, 5 or -1 throws, while an absent
        // rank skips the check.
        if (minimumWorldRank.isPresent() && (minimumWorldRank.get() < 0 || minimumWorldRank.get() > 4)) {
            throw new ItemAffixRestrictionValidationException(
                    "restriction.progression.minimum_world_rank must be between 0 and 4.");
        }

        // Only enabled restrictions must constrain something; a document with "enabled": false and
        // no other sections is accepted.
        final boolean hasConstraint = minimumRarity.isPresent() || maximumRarity.isPresent()
                || !allowedItemIds.isEmpty() || !allowedItemTags.isEmpty()
                || !forbiddenItemIds.isEmpty() || !forbiddenItemTags.isEmpty()
                || !conflicts.isEmpty() || minimumWorldRank.isPresent();
        if (enabled && !hasConstraint) {
            throw new ItemAffixRestrictionValidationException(
                    "enabled restriction does not define any rarity, item, conflict, or progression constraint.");
        }

        // The canonical document is the parsed root written back out, so whitespace and formatting
        // are dropped while key order follows the parsed object.
        return new ItemAffixRestrictionDefinition(
                schemaVersion,
                source,
                affixId,
                enabled,
                minimumRarity,
                maximumRarity,
                allowedItemIds,
                allowedItemTags,
                forbiddenItemIds,
                forbiddenItemTags,
                conflicts,
                minimumWorldRank,
                GSON.toJson(root));
    }

    private static JsonObject parseRoot(final String json) throws ItemAffixRestrictionValidationException {
        try {
            // Malformed JSON surfaces as a JsonParseException and is wrapped below. The "must be a
            // JSON object" exception thrown inside the try is not one of the caught types, so it
            // propagates unchanged.
            final JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                throw new ItemAffixRestrictionValidationException("restriction root must be a JSON object.");
            }
            return element.getAsJsonObject();
        } catch (final JsonParseException | IllegalStateException exception) {
            throw new ItemAffixRestrictionValidationException("invalid JSON: " + exception.getMessage(), exception);
        }
    }

    /**
     * Absent yields a fresh empty object; present but non-object, including null or an array,
     * fails.
     */
    private static JsonObject optionalObject(
            final JsonObject object, final String key, final String path) throws ItemAffixRestrictionValidationException {
        if (!object.has(key)) {
            return new JsonObject();
        }
        if (!object.get(key).isJsonObject()) {
            throw new ItemAffixRestrictionValidationException(path + '.' + key + " must be an object.");
        }
        return object.getAsJsonObject(key);
    }

    /**
     * Elements are parsed in array order into a LinkedHashSet so the error names the first bad
     * index. For example, ["a:x","a:y","a:x"] fails at the third element with "contains duplicate
     * identifier a:x". The result is then copied into an immutable set.
     */
    private static Set<class_2960> identifierSet(
            final JsonObject object, final String key, final String path) throws ItemAffixRestrictionValidationException {
        if (!object.has(key)) {
            return Set.of();
        }
        final JsonElement element = object.get(key);
        if (!element.isJsonArray()) {
            throw new ItemAffixRestrictionValidationException(path + '.' + key + " must be an array.");
        }
        final JsonArray array = element.getAsJsonArray();
        // A list of 257 entries is rejected outright, whatever its contents.
        if (array.size() > MAXIMUM_IDENTIFIERS) {
            throw new ItemAffixRestrictionValidationException(
                    path + '.' + key + " may contain at most " + MAXIMUM_IDENTIFIERS + " identifiers.");
        }
        final Set<class_2960> values = new LinkedHashSet<>();
        for (int index = 0; index < array.size(); index++) {
            final JsonElement value = array.get(index);
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                throw new ItemAffixRestrictionValidationException(
                        path + '.' + key + '[' + index + "] must be an identifier string.");
            }
            // A null return means the string is not a valid identifier; the error carries the
            // element index.
            final class_2960 identifier = class_2960.method_12829(value.getAsString());
            if (identifier == null) {
                throw new ItemAffixRestrictionValidationException(
                        path + '.' + key + '[' + index + "] is not a valid Minecraft identifier.");
            }
            if (!values.add(identifier)) {
                throw new ItemAffixRestrictionValidationException(
                        path + '.' + key + " contains duplicate identifier " + identifier + '.');
            }
        }
        return Set.copyOf(values);
    }

    private static class_2960 requireIdentifier(
            final JsonObject object, final String key, final String path)
            throws ItemAffixRestrictionValidationException {
        // A missing key reports "is required", while a present but malformed value reports the
        // more specific message from optionalIdentifier.
        return optionalIdentifier(object, key, path).orElseThrow(() ->
                new ItemAffixRestrictionValidationException(path + '.' + key + " is required."));
    }

    private static Optional<class_2960> optionalIdentifier(
            final JsonObject object, final String key, final String path)
            throws ItemAffixRestrictionValidationException {
        if (!object.has(key)) {
            return Optional.empty();
        }
        final JsonElement element = object.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new ItemAffixRestrictionValidationException(path + '.' + key + " must be an identifier string.");
        }
        final class_2960 identifier = class_2960.method_12829(element.getAsString());
        if (identifier == null) {
            throw new ItemAffixRestrictionValidationException(
                    path + '.' + key + " is not a valid Minecraft identifier.");
        }
        return Optional.of(identifier);
    }

    private static int requireInteger(
            final JsonObject object, final String key, final String path)
            throws ItemAffixRestrictionValidationException {
        if (!object.has(key)) {
            throw new ItemAffixRestrictionValidationException(path + '.' + key + " is required.");
        }
        // The path passed on includes the key, so readInteger messages name the full field, e.g.
        // "restriction.schema_version must be an integer.".
        return readInteger(object.get(key), path + '.' + key);
    }

    private static Optional<Integer> optionalInteger(
            final JsonObject object, final String key, final String path)
            throws ItemAffixRestrictionValidationException {
        return object.has(key)
                ? Optional.of(readInteger(object.get(key), path + '.' + key))
                : Optional.empty();
    }

    /**
     * Accepts only JSON numbers whose double and int forms agree. For example, 3 and 3.0 pass,
     * while 2.5 fails because its int form 2 differs from 2.5. Values outside the int range fail
     * because their int form no longer matches the double.
     */
    private static int readInteger(
            final JsonElement element, final String path) throws ItemAffixRestrictionValidationException {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new ItemAffixRestrictionValidationException(path + " must be an integer.");
        }
        try {
            final double numeric = element.getAsDouble();
            final int integer = element.getAsInt();
            if (!Double.isFinite(numeric) || numeric != integer) {
                throw new ItemAffixRestrictionValidationException(path + " must be an integer.");
            }
            return integer;
        } catch (final NumberFormatException exception) {
            throw new ItemAffixRestrictionValidationException(path + " must be an integer.", exception);
        }
    }

    /**
     * Only real JSON booleans are accepted; the string "true" or the number 1 fails.
     */
    private static boolean optionalBoolean(
            final JsonObject object,
            final String key,
            final boolean fallback,
            final String path) throws ItemAffixRestrictionValidationException {
        if (!object.has(key)) {
            return fallback;
        }
        final JsonElement element = object.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new ItemAffixRestrictionValidationException(path + '.' + key + " must be true or false.");
        }
        return element.getAsBoolean();
    }

    private static void rejectUnknownKeys(
            final JsonObject object,
            final Set<String> allowed,
            final String path) throws ItemAffixRestrictionValidationException {
        // Throws on the first key not in the allowed set, in the object's key order.
        for (final String key : object.keySet()) {
            if (!allowed.contains(key)) {
                throw new ItemAffixRestrictionValidationException(
                        path + " contains unknown key '" + key + "'.");
            }
        }
    }

    /**
     * Checked exception carrying a path-qualified message; the cause is attached when it wraps a
     * parser or number error.
     */
    static final class ItemAffixRestrictionValidationException extends Exception {
        ItemAffixRestrictionValidationException(final String message) {
            super(message);
        }

        ItemAffixRestrictionValidationException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
