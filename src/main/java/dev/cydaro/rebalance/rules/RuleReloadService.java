package dev.cydaro.rebalance.rules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * Validates rule resources and keeps the last accepted set active.
 *
 * <p>A reload is all or nothing: one bad document rejects the whole set, the previous snapshot stays
 * active, and every problem is reported as {@code "<source>: <message>"}.
 */
public final class RuleReloadService {
    private static final Set<String> ROOT_KEYS = Set.of("schema_version", "rule_id", "enabled", "priority", "range");
    private static final Set<String> RANGE_KEYS = Set.of("minimum", "maximum");

    private volatile RuleSnapshot active = RuleSnapshot.empty();

    public RuleSnapshot active() {
        return active;
    }

    public synchronized RuleReloadResult reload(final Map<class_2960, String> documents) {
        final List<String> errors = new ArrayList<>();
        final Map<class_2960, RuleDefinition> rules = new LinkedHashMap<>();
        final Map<class_2960, class_2960> sourcesById = new HashMap<>();
        documents.forEach((source, json) -> {
            final RuleDefinition rule = decode(source, json, errors);
            if (rule == null) {
                return;
            }
            final class_2960 earlier = sourcesById.putIfAbsent(rule.id(), source);
            if (earlier != null) {
                errors.add(source + ": rule_id " + rule.id() + " is already defined by " + earlier + ".");
                return;
            }
            rules.put(source, rule);
        });
        if (!errors.isEmpty()) {
            return new RuleReloadResult(false, active, documents.size(), errors);
        }
        active = RuleSnapshot.create(active.revision() + 1, rules);
        return new RuleReloadResult(true, active, documents.size(), List.of());
    }

    /** Activates a snapshot, for example a restored last-known-good one; the revision never goes back. */
    public synchronized void restore(final RuleSnapshot snapshot) {
        active = snapshot.revision() > active.revision() ? snapshot : snapshot.withRevision(active.revision() + 1);
    }

    /** Returns null after adding one error per problem found in the document. */
    private static RuleDefinition decode(final class_2960 source, final String json, final List<String> errors) {
        final int before = errors.size();
        final JsonObject root;
        try {
            final JsonElement parsed = JsonParser.parseString(json);
            if (!parsed.isJsonObject()) {
                errors.add(source + ": rule root must be a JSON object.");
                return null;
            }
            root = parsed.getAsJsonObject();
        } catch (JsonParseException exception) {
            errors.add(source + ": invalid JSON: " + exception.getMessage());
            return null;
        }
        rejectUnknownKeys(source, root, ROOT_KEYS, "rule", errors);
        final Double schemaVersion = number(source, root, "schema_version", "rule", true, errors);
        if (schemaVersion != null && schemaVersion != RuleDefinition.CURRENT_SCHEMA_VERSION) {
            errors.add(source + ": unsupported schema_version " + root.get("schema_version") + "; expected 1.");
        }
        class_2960 id = null;
        final JsonElement idElement = root.get("rule_id");
        if (idElement == null) {
            errors.add(source + ": rule.rule_id is required.");
        } else if (!idElement.isJsonPrimitive() || !idElement.getAsJsonPrimitive().isString()
                || (id = class_2960.method_12829(idElement.getAsString())) == null) {
            errors.add(source + ": rule.rule_id must be a valid identifier string.");
        }
        boolean enabled = true;
        final JsonElement enabledElement = root.get("enabled");
        if (enabledElement != null) {
            if (enabledElement.isJsonPrimitive() && enabledElement.getAsJsonPrimitive().isBoolean()) {
                enabled = enabledElement.getAsBoolean();
            } else {
                errors.add(source + ": rule.enabled must be true or false.");
            }
        }
        final Double priority = number(source, root, "priority", "rule", false, errors);
        if (priority != null && (priority != Math.rint(priority) || Math.abs(priority) > Integer.MAX_VALUE)) {
            errors.add(source + ": rule.priority must be an integer.");
        }
        Double minimum = null;
        Double maximum = null;
        final JsonElement rangeElement = root.get("range");
        if (rangeElement == null || !rangeElement.isJsonObject()) {
            errors.add(source + ": rule.range must be an object.");
        } else {
            final JsonObject range = rangeElement.getAsJsonObject();
            rejectUnknownKeys(source, range, RANGE_KEYS, "rule.range", errors);
            minimum = number(source, range, "minimum", "rule.range", true, errors);
            maximum = number(source, range, "maximum", "rule.range", true, errors);
            if (minimum != null && maximum != null && minimum > maximum) {
                errors.add(source + ": rule.range.minimum must not be above rule.range.maximum.");
            }
        }
        if (errors.size() != before) {
            return null;
        }
        return new RuleDefinition(schemaVersion.intValue(), id, source, enabled,
                priority == null ? 0 : priority.intValue(), minimum, maximum);
    }

    private static Double number(
            final class_2960 source,
            final JsonObject object,
            final String key,
            final String path,
            final boolean required,
            final List<String> errors) {
        final JsonElement element = object.get(key);
        if (element == null) {
            if (required) {
                errors.add(source + ": " + path + "." + key + " is required.");
            }
            return null;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            final double value = element.getAsDouble();
            if (Double.isFinite(value)) {
                return value;
            }
        }
        errors.add(source + ": " + path + "." + key + " must be a finite number.");
        return null;
    }

    private static void rejectUnknownKeys(
            final class_2960 source,
            final JsonObject object,
            final Set<String> allowed,
            final String path,
            final List<String> errors) {
        for (final String key : object.keySet()) {
            if (!allowed.contains(key)) {
                errors.add(source + ": " + path + " contains unknown key '" + key + "'.");
            }
        }
    }
}
