package dev.cydaro.rebalance.rules;

import net.minecraft.class_2960;

/** A validated rule resource; {@code source} is the data-pack resource it was read from. */
public record RuleDefinition(
        int schemaVersion,
        class_2960 id,
        class_2960 source,
        boolean enabled,
        int priority,
        double minimum,
        double maximum) {
    public static final int CURRENT_SCHEMA_VERSION = 1;
}
