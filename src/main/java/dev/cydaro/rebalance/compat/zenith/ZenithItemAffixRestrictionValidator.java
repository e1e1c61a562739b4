/*
 * Checks a snapshot of item affix restrictions against the loaded resources and returns one
 * readable message for each problem found. Affix ids come from JSON files under "affixes", item
 * tag ids from "tags/items", and rarity ordinals from the JSON files under "rarities"; item ids
 * are checked against class_7923.field_41178. Every check runs even after earlier failures, so one
 * call reports all problems at once. Rarity file read errors go into the same list as the
 * restriction errors, and an empty result means no problems were found.
 */
package dev.cydaro.rebalance.compat.zenith;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cydaro.rebalance.affix.ItemAffixRestrictionDefinition;
import dev.cydaro.rebalance.affix.ItemAffixRestrictionSnapshot;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

public final class ZenithItemAffixRestrictionValidator {
    private ZenithItemAffixRestrictionValidator() {
    }

    public static List<String> validate(ItemAffixRestrictionSnapshot snapshot, class_3300 resourceManager) {
        List<String> errors = new ArrayList<>();
        Set<class_2960> availableAffixes = definitionIds(resourceManager, "affixes");
        // This also appends errors for unreadable rarity files, so those messages come before any
        // per-restriction message.
        Map<class_2960, Integer> rarityOrdinals = rarityOrdinals(resourceManager, errors);
        Set<class_2960> availableItemTags = definitionIds(resourceManager, "tags/items");

        // Each message starts with the restriction's source, so several restrictions can share the
        // one list and still be told apart.
        for (ItemAffixRestrictionDefinition restriction : snapshot.restrictions().values()) {
            String source = restriction.source().toString();
            if (!availableAffixes.contains(restriction.affixId())) {
                errors.add(source + ": unknown Zenith affix " + restriction.affixId() + ".");
            }
            for (class_2960 conflict : restriction.conflicts()) {
                if (!availableAffixes.contains(conflict)) {
                    errors.add(source + ": unknown conflicting Zenith affix " + conflict + ".");
                }
            }
            restriction.minimumRarity().ifPresent(id -> validateRarity(source, "minimum", id, rarityOrdinals, errors));
            restriction.maximumRarity().ifPresent(id -> validateRarity(source, "maximum", id, rarityOrdinals, errors));
            // Both lookups can be null when a rarity is unknown; that case is already reported
            // above, so it is skipped here instead of being reported twice or failing on unboxing.
            // For example, a minimum ordinal of 3 and a maximum of 1 gives an error, while equal
            // ordinals pass.
            if (restriction.minimumRarity().isPresent() && restriction.maximumRarity().isPresent()) {
                Integer minimum = rarityOrdinals.get(restriction.minimumRarity().get());
                Integer maximum = rarityOrdinals.get(restriction.maximumRarity().get());
                if (minimum != null && maximum != null && minimum > maximum) {
                    errors.add(source + ": minimum rarity must not be above maximum rarity.");
                }
            }
            validateItems(source, "allowed", restriction.allowedItemIds(), errors);
            validateItems(source, "forbidden", restriction.forbiddenItemIds(), errors);
            validateTags(source, "allowed", restriction.allowedItemTags(), availableItemTags, errors);
            validateTags(source, "forbidden", restriction.forbiddenItemTags(), availableItemTags, errors);
        }

        // The caller gets an immutable copy, so later edits to the working list cannot leak out.
        return List.copyOf(errors);
    }

    /**
     * Rarities whose files failed to parse are absent from the map, so restrictions naming them
     * are also reported here as unknown.
     */
    private static void validateRarity(String source, String kind, class_2960 id, Map<class_2960, Integer> rarityOrdinals, List<String> errors) {
        if (!rarityOrdinals.containsKey(id)) {
            errors.add(source + ": unknown Zenith " + kind + " rarity " + id + ".");
        }
    }

    /**
     * Items are looked up in the static registry, so no resource scan is needed.
     */
    private static void validateItems(String source, String kind, Set<class_2960> itemIds, List<String> errors) {
        for (class_2960 itemId : itemIds) {
            if (!class_7923.field_41178.method_10250(itemId)) {
                errors.add(source + ": unknown " + kind + " item " + itemId + ".");
            }
        }
    }

    /**
     * Tags must be among the tag files listed from the resource manager; a tag that appears only
     * in some other way would be reported as unknown.
     */
    private static void validateTags(String source, String kind, Set<class_2960> tagIds, Set<class_2960> availableTags, List<String> errors) {
        for (class_2960 tagId : tagIds) {
            if (!availableTags.contains(tagId)) {
                errors.add(source + ": unknown " + kind + " item tag " + tagId + ".");
            }
        }
    }

    /**
     * Lists the ".json" resources under the directory and turns each one into a bare definition
     * id; paths that definitionId rejects are dropped without an error.
     */
    private static Set<class_2960> definitionIds(class_3300 manager, String directory) {
        return manager.method_14488(directory, id -> id.method_12832().endsWith(".json")).keySet().stream()
                .map(id -> definitionId(id, directory))
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Each rarity file must be a JSON object with a numeric "ordinal". Any file that fails is
     * reported by its full resource id and left out of the map.
     */
    private static Map<class_2960, Integer> rarityOrdinals(class_3300 manager, List<String> errors) {
        Map<class_2960, Integer> ordinals = new HashMap<>();
        Map<class_2960, class_3298> resources = manager.method_14488("rarities", id -> id.method_12832().endsWith(".json"));
        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            class_2960 rarityId = definitionId(entry.getKey(), "rarities");
            if (rarityId == null) {
                continue;
            }
            // try-with-resources closes the reader even on failure, and catching RuntimeException
            // also covers JSON syntax errors thrown by the parser.
            try (Reader reader = entry.getValue().method_43039()) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (!parsed.isJsonObject()) {
                    errors.add(entry.getKey() + ": Zenith rarity definition must be an object.");
                    continue;
                }
                JsonObject object = parsed.getAsJsonObject();
                if (!object.has("ordinal") || !object.get("ordinal").isJsonPrimitive() || !object.getAsJsonPrimitive("ordinal").isNumber()) {
                    errors.add(entry.getKey() + ": Zenith rarity definition has no numeric ordinal.");
                    continue;
                }
                ordinals.put(rarityId, object.get("ordinal").getAsInt());
            } catch (IOException | RuntimeException exception) {
                errors.add(entry.getKey() + ": could not read Zenith rarity ordinal: " + exception.getMessage());
            }
        }
        return Map.copyOf(ordinals);
    }

    /**
     * Strips the directory prefix and the ".json" suffix but keeps the namespace and any
     * subfolders, so "rarities/epic.json" becomes "epic" and "tags/items/a/b.json" with directory
     * "tags/items" becomes "a/b". It returns null for paths outside the directory or with an empty
     * name, such as "rarities/.json".
     */
    static class_2960 definitionId(class_2960 resourceId, String directory) {
        String prefix = directory + "/";
        String path = resourceId.method_12832();
        if (!path.startsWith(prefix) || !path.endsWith(".json") || path.length() <= prefix.length() + ".json".length()) {
            return null;
        }
        return new class_2960(resourceId.method_12836(), path.substring(prefix.length(), path.length() - ".json".length()));
    }
}
