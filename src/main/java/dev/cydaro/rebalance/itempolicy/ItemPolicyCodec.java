/*
 * Turns one policy JSON text into an ItemPolicyDefinition, or throws ItemPolicyValidationException
 * at the first rule it breaks. The message names where the problem is with a dotted path such as
 * policy.recipes[2].action. decode reads the root fields, then the match section, which becomes an
 * ItemPolicyMatcher. It then reads the actions, which need that matcher for one check, and the
 * recipes. Last it checks the whole policy for consistency. The small read helpers share one
 * pattern: an absent key gives a default or a "required" error, and a present key must have the
 * right JSON type and valid content.
 */
package dev.cydaro.rebalance.itempolicy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.cydaro.rebalance.config.FeatureFlag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;

/** Decodes and strictly validates one item policy. */
final class ItemPolicyCodec {
    /**
     * HTML escaping is off, so characters such as <, > and & are written literally in the
     * canonical document rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Key sets checked by rejectUnknownKeys at each level; a key that the code parses must also be
     * listed here, or every document using it is rejected.
     */
    private static final Set<String> ROOT_KEYS = Set.of(
            "schema_version", "policy_id", "enabled", "required_feature", "priority",
            "match", "actions", "recipes");
    private static final Set<String> MATCH_KEYS = Set.of(
            "items", "excluded_items", "zenith_gem_ids", "zenith_rarities", "requires_affix_data");
    private static final Set<String> ACTION_KEYS = Set.of(
            "loot", "block_use", "block_placement", "hide_creative", "hide_rei",
            "existing_item", "replacement_item", "generated_rarity_replacement");
    private static final Set<String> RECIPE_KEYS = Set.of("recipe_id", "action", "replacement");
    /**
     * One cap is shared by every identifier array in match and by the recipes array, so each may
     * hold at most 256 entries.
     */
    private static final int MAXIMUM_IDENTIFIERS = 256;

    private ItemPolicyCodec() {
    }

    /**
     * Every check runs in the order below and the first failure aborts; source is not read here,
     * only stored in the result.
     */
    static ItemPolicyDefinition decode(class_2960 source, String json) throws ItemPolicyValidationException {
        JsonObject root = parseRoot(json);
        rejectUnknownKeys(root, ROOT_KEYS, "policy");
        int schemaVersion = requireInteger(root, "schema_version", "policy");
        // The version is checked before any other field, so a document with the wrong version
        // reports only that, however broken the rest is.
        if (schemaVersion != ItemPolicyDefinition.CURRENT_SCHEMA_VERSION) {
            throw new ItemPolicyValidationException(
                    "unsupported schema_version " + schemaVersion + "; expected " + ItemPolicyDefinition.CURRENT_SCHEMA_VERSION + ".");
        }
        class_2960 policyId = requireIdentifier(root, "policy_id", "policy");
        boolean enabled = optionalBoolean(root, "enabled", true, "policy");
        Optional<FeatureFlag> requiredFeature = optionalFeature(root, "required_feature", "policy");
        int priority = optionalInteger(root, "priority", 0, "policy");
        // The bounds come from ItemPolicyDefinition, but the message repeats the numbers as text,
        // so changing the constants means editing this message too.
        if (priority < ItemPolicyDefinition.MINIMUM_PRIORITY || priority > ItemPolicyDefinition.MAXIMUM_PRIORITY) {
            throw new ItemPolicyValidationException("policy.priority must be between -10000 and 10000.");
        }

        JsonObject matchObject = requireObject(root, "match", "policy");
        rejectUnknownKeys(matchObject, MATCH_KEYS, "policy.match");
        // An absent selector key gives an empty set, and requires_affix_data defaults to false.
        ItemPolicyMatcher matcher = new ItemPolicyMatcher(
                identifierSet(matchObject, "items", "policy.match"),
                identifierSet(matchObject, "excluded_items", "policy.match"),
                identifierSet(matchObject, "zenith_gem_ids", "policy.match"),
                identifierSet(matchObject, "zenith_rarities", "policy.match"),
                optionalBoolean(matchObject, "requires_affix_data", false, "policy.match"));

        JsonObject actionsObject = requireObject(root, "actions", "policy");
        rejectUnknownKeys(actionsObject, ACTION_KEYS, "policy.actions");
        // The matcher is passed in because generated_rarity_replacement is only accepted when
        // zenith_rarities is non-empty.
        ItemPolicyActions actions = parseActions(actionsObject, matcher);
        // Recipes are read from the root; their keys are checked per entry inside parseRecipes.
        List<RecipeDirective> recipes = parseRecipes(root);

        boolean hasPositiveSelector = matcher.hasPositiveSelector();
        boolean hasItemAction = actions.loot() != LootAction.ALLOW
                || actions.blockUse()
                || actions.blockPlacement()
                || actions.hideCreative()
                || actions.hideRei()
                || actions.existingItem() != ExistingItemAction.KEEP
                || actions.generatedRarityReplacement().isPresent();
        // Without a positive selector the matcher accepts every item not excluded, so an item
        // action is refused here. For example, match {"excluded_items":[...]} with block_use true
        // fails, while a recipe-only policy may have an empty match.
        if (!hasPositiveSelector && hasItemAction) {
            throw new ItemPolicyValidationException(
                    "policy.match must include at least one positive item, gem, or rarity selector for item actions.");
        }
        // Every action at its default and no recipes means the policy would change nothing.
        // replacement_item is not tested here because parseActions already rejects it without a
        // replace action.
        if (actions.loot() == LootAction.ALLOW
                && !actions.blockUse()
                && !actions.blockPlacement()
                && !actions.hideCreative()
                && !actions.hideRei()
                && actions.existingItem() == ExistingItemAction.KEEP
                && actions.generatedRarityReplacement().isEmpty()
                && recipes.isEmpty()) {
            throw new ItemPolicyValidationException("policy does not define any active action.");
        }
        // The canonical document is the parsed tree written back out, so it carries no input
        // whitespace.
        return new ItemPolicyDefinition(
                schemaVersion, policyId, source, enabled, requiredFeature, priority,
                matcher, actions, recipes, GSON.toJson(root));
    }

    private static ItemPolicyActions parseActions(JsonObject object, ItemPolicyMatcher matcher)
            throws ItemPolicyValidationException {
        // Absent keys default to ALLOW and KEEP; readEnum lower-cases the text, so "Replace" and
        // "replace" parse alike.
        LootAction loot = readEnum(object, "loot", LootAction.ALLOW, LootAction::parse, "policy.actions");
        ExistingItemAction existing = readEnum(
                object, "existing_item", ExistingItemAction.KEEP, ExistingItemAction::parse, "policy.actions");
        Optional<class_2960> replacementItem = optionalIdentifier(object, "replacement_item", "policy.actions");
        Optional<class_2960> rarityReplacement = optionalIdentifier(object, "generated_rarity_replacement", "policy.actions");
        // replacement_item must be present exactly when either action is REPLACE: loot "replace"
        // without it fails, and replacement_item with loot "allow" and existing_item "keep" also
        // fails.
        boolean needsReplacement = loot == LootAction.REPLACE || existing == ExistingItemAction.REPLACE;
        if (needsReplacement && replacementItem.isEmpty()) {
            throw new ItemPolicyValidationException("policy.actions.replacement_item is required by a replace action.");
        }
        if (!needsReplacement && replacementItem.isPresent()) {
            throw new ItemPolicyValidationException("policy.actions.replacement_item is only valid with a replace action.");
        }
        if (rarityReplacement.isPresent() && matcher.zenithRarities().isEmpty()) {
            throw new ItemPolicyValidationException(
                    "policy.actions.generated_rarity_replacement requires a zenith_rarities matcher.");
        }
        // The four flags are read only after the replacement checks, so a replacement error is
        // reported before a mistyped flag.
        return new ItemPolicyActions(
                loot,
                optionalBoolean(object, "block_use", false, "policy.actions"),
                optionalBoolean(object, "block_placement", false, "policy.actions"),
                optionalBoolean(object, "hide_creative", false, "policy.actions"),
                optionalBoolean(object, "hide_rei", false, "policy.actions"),
                existing,
                replacementItem,
                rarityReplacement);
    }

    /**
     * An absent recipes key gives an empty list; otherwise each entry needs a unique recipe_id and
     * an action, plus a replacement object only when the action is REPLACE.
     */
    private static List<RecipeDirective> parseRecipes(JsonObject root) throws ItemPolicyValidationException {
        if (!root.has("recipes")) {
            return List.of();
        }
        JsonElement element = root.get("recipes");
        if (!element.isJsonArray()) {
            throw new ItemPolicyValidationException("policy.recipes must be an array.");
        }
        JsonArray array = element.getAsJsonArray();
        if (array.size() > MAXIMUM_IDENTIFIERS) {
            throw new ItemPolicyValidationException("policy.recipes may contain at most " + MAXIMUM_IDENTIFIERS + " entries.");
        }
        List<RecipeDirective> directives = new ArrayList<>();
        Set<class_2960> seen = new HashSet<>();
        for (int index = 0; index < array.size(); index++) {
            String path = "policy.recipes[" + index + "]";
            if (!array.get(index).isJsonObject()) {
                throw new ItemPolicyValidationException(path + " must be an object.");
            }
            JsonObject recipe = array.get(index).getAsJsonObject();
            rejectUnknownKeys(recipe, RECIPE_KEYS, path);
            class_2960 recipeId = requireIdentifier(recipe, "recipe_id", path);
            // Set.add returns false for an id already seen, so the second entry with the same
            // recipe_id fails and names its own index.
            if (!seen.add(recipeId)) {
                throw new ItemPolicyValidationException(path + " duplicates recipe_id " + recipeId + ".");
            }
            // The null fallback makes action required.
            RecipeAction action = readEnum(recipe, "action", null, RecipeAction::parse, path);
            JsonObject replacement = null;
            if (action == RecipeAction.REPLACE) {
                // deepCopy detaches the replacement from root, so later changes to a directive's
                // object do not reach the parsed tree.
                replacement = requireObject(recipe, "replacement", path).deepCopy();
            } else if (recipe.has("replacement")) {
                throw new ItemPolicyValidationException(path + ".replacement is only valid for replace actions.");
            }
            directives.add(new RecipeDirective(recipeId, action, replacement));
        }
        // The returned list is unmodifiable.
        return List.copyOf(directives);
    }

    /**
     * Gson parse failures and IllegalStateException become validation errors that carry the cause;
     * the non-object error thrown inside the try is a checked exception, not one of the caught
     * types, so it passes through unchanged.
     */
    private static JsonObject parseRoot(String json) throws ItemPolicyValidationException {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                throw new ItemPolicyValidationException("policy root must be a JSON object.");
            }
            return element.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException exception) {
            throw new ItemPolicyValidationException("invalid JSON: " + exception.getMessage(), exception);
        }
    }

    /**
     * An absent key gives an empty set. Otherwise the value must be an array of at most 256
     * strings, each a valid identifier and none repeated, with the index of a bad element in the
     * message.
     */
    private static Set<class_2960> identifierSet(JsonObject object, String key, String path)
            throws ItemPolicyValidationException {
        if (!object.has(key)) {
            return Set.of();
        }
        JsonElement element = object.get(key);
        if (!element.isJsonArray()) {
            throw new ItemPolicyValidationException(path + "." + key + " must be an array.");
        }
        JsonArray array = element.getAsJsonArray();
        if (array.size() > MAXIMUM_IDENTIFIERS) {
            throw new ItemPolicyValidationException(
                    path + "." + key + " may contain at most " + MAXIMUM_IDENTIFIERS + " identifiers.");
        }
        // The LinkedHashSet only detects duplicates; Set.copyOf returns an unmodifiable set whose
        // iteration order is unspecified, so the input order is not kept.
        Set<class_2960> values = new LinkedHashSet<>();
        for (int index = 0; index < array.size(); index++) {
            JsonElement value = array.get(index);
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                throw new ItemPolicyValidationException(path + "." + key + "[" + index + "] must be an identifier string.");
            }
            // A null result from class_2960.method_12829 is taken to mean the text is not a valid
            // identifier.
            class_2960 identifier = class_2960.method_12829(value.getAsString());
            if (identifier == null) {
                throw new ItemPolicyValidationException(
                        path + "." + key + "[" + index + "] is not a valid Minecraft identifier.");
            }
            // For ["a:b", "a:b"] the add at index 1 returns false and the whole policy is rejected
            // rather than the entry being silently merged.
            if (!values.add(identifier)) {
                throw new ItemPolicyValidationException(path + "." + key + " contains duplicate identifier " + identifier + ".");
            }
        }
        return Set.copyOf(values);
    }

    /**
     * Shares all type and format checks with optionalIdentifier; only the absent case becomes a
     * "required" error.
     */
    private static class_2960 requireIdentifier(JsonObject object, String key, String path)
            throws ItemPolicyValidationException {
        return optionalIdentifier(object, key, path)
                .orElseThrow(() -> new ItemPolicyValidationException(path + "." + key + " is required."));
    }

    private static Optional<class_2960> optionalIdentifier(JsonObject object, String key, String path)
            throws ItemPolicyValidationException {
        if (!object.has(key)) {
            return Optional.empty();
        }
        JsonElement element = object.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new ItemPolicyValidationException(path + "." + key + " must be an identifier string.");
        }
        class_2960 identifier = class_2960.method_12829(element.getAsString());
        if (identifier == null) {
            throw new ItemPolicyValidationException(path + "." + key + " is not a valid Minecraft identifier.");
        }
        return Optional.of(identifier);
    }

    private static JsonObject requireObject(JsonObject object, String key, String path)
            throws ItemPolicyValidationException {
        if (!object.has(key) || !object.get(key).isJsonObject()) {
            throw new ItemPolicyValidationException(path + "." + key + " must be an object.");
        }
        return object.getAsJsonObject(key);
    }

    private static int requireInteger(JsonObject object, String key, String path) throws ItemPolicyValidationException {
        if (!object.has(key)) {
            throw new ItemPolicyValidationException(path + "." + key + " is required.");
        }
        return readInteger(object.get(key), path + "." + key);
    }

    private static int optionalInteger(JsonObject object, String key, int fallback, String path)
            throws ItemPolicyValidationException {
        return object.has(key) ? readInteger(object.get(key), path + "." + key) : fallback;
    }

    /**
     * The value must be a JSON number. Comparing its double value with its int value rejects
     * fractions such as 1.5, which becomes 1, and values beyond int range, whose int form differs;
     * any NumberFormatException gets the same message.
     */
    private static int readInteger(JsonElement element, String path) throws ItemPolicyValidationException {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new ItemPolicyValidationException(path + " must be an integer.");
        }
        try {
            double numeric = element.getAsDouble();
            int integer = element.getAsInt();
            // isFinite rejects infinite or NaN values before the equality test is trusted.
            if (!Double.isFinite(numeric) || numeric != integer) {
                throw new ItemPolicyValidationException(path + " must be an integer.");
            }
            return integer;
        } catch (NumberFormatException exception) {
            throw new ItemPolicyValidationException(path + " must be an integer.", exception);
        }
    }

    /**
     * Only JSON true or false are accepted; strings such as "true" and numbers are rejected.
     */
    private static boolean optionalBoolean(JsonObject object, String key, boolean fallback, String path)
            throws ItemPolicyValidationException {
        if (!object.has(key)) {
            return fallback;
        }
        JsonElement element = object.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new ItemPolicyValidationException(path + "." + key + " must be true or false.");
        }
        return element.getAsBoolean();
    }

    /**
     * The text must be a string that FeatureFlag.fromJsonName resolves; an empty result is
     * reported with the text quoted.
     */
    private static Optional<FeatureFlag> optionalFeature(JsonObject object, String key, String path)
            throws ItemPolicyValidationException {
        if (!object.has(key)) {
            return Optional.empty();
        }
        JsonElement element = object.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new ItemPolicyValidationException(path + "." + key + " must be a feature name string.");
        }
        Optional<FeatureFlag> feature = FeatureFlag.fromJsonName(element.getAsString());
        if (feature.isEmpty()) {
            throw new ItemPolicyValidationException(path + "." + key + " names unknown feature '" + element.getAsString() + "'.");
        }
        return feature;
    }

    /**
     * A null fallback makes the key required. The parser gets lower-cased text under Locale.ROOT
     * so the result does not depend on the default locale, and an IllegalArgumentException from it
     * becomes an "unsupported value" error quoting the original text.
     */
    private static <E> E readEnum(
            JsonObject object,
            String key,
            E fallback,
            EnumParser<E> parser,
            String path) throws ItemPolicyValidationException {
        if (!object.has(key)) {
            if (fallback == null) {
                throw new ItemPolicyValidationException(path + "." + key + " is required.");
            }
            return fallback;
        }
        JsonElement element = object.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new ItemPolicyValidationException(path + "." + key + " must be a string.");
        }
        try {
            return parser.parse(element.getAsString().toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            throw new ItemPolicyValidationException(path + "." + key + " has unsupported value '" + element.getAsString() + "'.");
        }
    }

    /**
     * Keys are compared exactly, so a difference in case counts as unknown; checking stops at the
     * first unknown key met.
     */
    private static void rejectUnknownKeys(JsonObject object, Set<String> allowed, String path)
            throws ItemPolicyValidationException {
        for (String key : object.keySet()) {
            if (!allowed.contains(key)) {
                throw new ItemPolicyValidationException(path + " contains unknown key '" + key + "'.");
            }
        }
    }

    /**
     * Lets readEnum take method references such as LootAction::parse; readEnum handles only
     * IllegalArgumentException from it as an unsupported value.
     */
    @FunctionalInterface
    private interface EnumParser<E> {
        E parse(String text);
    }

    /**
     * A checked exception, so every caller of decode must handle it; its message is meant to be
     * read as is, path first.
     */
    static final class ItemPolicyValidationException extends Exception {
        ItemPolicyValidationException(String message) {
            super(message);
        }

        ItemPolicyValidationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
