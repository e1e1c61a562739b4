/*
 * Immutable result of ItemPolicyCodec.decode, holding the parsed parts, the source it came from
 * and its canonical JSON text.
 */
package dev.cydaro.rebalance.itempolicy;

import dev.cydaro.rebalance.config.FeatureFlag;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;

/** A normalized, validated item policy. */
public record ItemPolicyDefinition(
        int schemaVersion,
        class_2960 id,
        class_2960 source,
        boolean enabled,
        Optional<FeatureFlag> requiredFeature,
        int priority,
        ItemPolicyMatcher matcher,
        ItemPolicyActions actions,
        List<RecipeDirective> recipes,
        String canonicalDocument) {

    public static final int CURRENT_SCHEMA_VERSION = 1;
    public static final int MINIMUM_PRIORITY = -10_000;
    public static final int MAXIMUM_PRIORITY = 10_000;

    /**
     * A null requiredFeature becomes empty, and recipes are copied into an unmodifiable list,
     * which fails on a null list or element.
     */
    public ItemPolicyDefinition {
        requiredFeature = requiredFeature == null ? Optional.empty() : requiredFeature;
        recipes = List.copyOf(recipes);
    }
}
