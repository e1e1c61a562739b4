package dev.cydaro.rebalance.rules;

import dev.cydaro.rebalance.util.Digests;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * An accepted set of rules keyed by source, in source order. The digest covers only the accepted
 * content, so the same rules give the same digest whatever their file formatting or revision.
 */
public record RuleSnapshot(long revision, Map<class_2960, RuleDefinition> rules, String digest) {
    private static final RuleSnapshot EMPTY = create(0L, Map.of());

    public RuleSnapshot {
        rules = Collections.unmodifiableMap(new LinkedHashMap<>(rules));
    }

    public static RuleSnapshot empty() {
        return EMPTY;
    }

    /** Sorts the rules by source id and computes their digest. */
    static RuleSnapshot create(final long revision, final Map<class_2960, RuleDefinition> rules) {
        final Map<class_2960, RuleDefinition> sorted = new LinkedHashMap<>();
        rules.entrySet().stream()
                .sorted(Map.Entry.comparingByKey((left, right) -> left.toString().compareTo(right.toString())))
                .forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
        final StringBuilder content = new StringBuilder();
        for (final RuleDefinition rule : sorted.values()) {
            content.append(rule.source()).append('\t').append(rule.schemaVersion()).append('\t').append(rule.id())
                    .append('\t').append(rule.enabled()).append('\t').append(rule.priority())
                    .append('\t').append(rule.minimum()).append('\t').append(rule.maximum()).append('\n');
        }
        return new RuleSnapshot(revision, sorted, Digests.sha256Hex(content.toString()));
    }

    public RuleSnapshot withRevision(final long revision) {
        return new RuleSnapshot(revision, rules, digest);
    }
}
