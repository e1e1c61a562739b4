/*
 * Applies item-policy recipe directives to the recipe manager. validateReplacements parses every
 * REPLACE directive of every policy, whatever the feature flags, so a bad replacement fails with
 * its policy source named. apply returns zero counts unless ITEM_RECIPE_DISABLING is on. Otherwise
 * it copies the manager's recipes into a map in sorted id order and takes one directive per recipe
 * id, skipping policies whose required feature is off. It then applies the removals and
 * replacements to the map and passes the map's values to method_20702.
 */
package dev.cydaro.rebalance.itempolicy;

import com.google.gson.JsonParseException;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1860;
import net.minecraft.class_1863;
import net.minecraft.class_2960;

public final class RecipePolicyApplier {
    private RecipePolicyApplier() {
    }

    public static void validateReplacements(ItemPolicySnapshot snapshot) throws ItemPolicyApplicationException {
        for (ItemPolicyDefinition policy : snapshot.policies().values()) {
            for (RecipeDirective directive : policy.recipes()) {
                // Only REPLACE carries JSON to check, so REMOVE directives are skipped.
                if (directive.action() != RecipeAction.REPLACE) {
                    continue;
                }
                try {
                    // The parsed recipe is discarded; what matters here is whether method_17720
                    // throws.
                    class_1863.method_17720(directive.recipeId(), directive.replacement());
                } catch (JsonParseException | IllegalArgumentException exception) {
                    throw new ItemPolicyApplicationException(policy.source() + ": replacement for recipe "
                            + directive.recipeId() + " could not be parsed: " + exception.getMessage(), exception);
                }
            }
        }
    }

    public static Result apply(class_1863 recipeManager, ItemPolicySnapshot snapshot) throws ItemPolicyApplicationException {
        if (!ServerConfigManager.active().isEnabled(FeatureFlag.ITEM_RECIPE_DISABLING)) {
            // With the flag off, the manager is left untouched.
            return new Result(0, 0);
        }

        Map<class_2960, class_1860<?>> recipes = new LinkedHashMap<>();
        // Sorting the ids fixes the map's insertion order, so method_20702 receives recipes in id
        // order on every run; ids for which method_8130 gives an empty Optional are dropped.
        recipeManager.method_8127()
                .sorted()
                .forEach(id -> recipeManager.method_8130(id).ifPresent(recipe -> recipes.put(id, recipe)));

        Map<class_2960, RecipeDirective> decisions = new LinkedHashMap<>();
        // Because of putIfAbsent, the first policy in orderedPolicies that names a recipe wins.
        // For example, if policy A removes x and a later policy B replaces x, x ends up removed.
        for (ItemPolicyDefinition policy : snapshot.orderedPolicies()) {
            if (policy.requiredFeature().isPresent()
                    && !ServerConfigManager.active().isEnabled(policy.requiredFeature().get())) {
                continue;
            }
            for (RecipeDirective directive : policy.recipes()) {
                decisions.putIfAbsent(directive.recipeId(), directive);
            }
        }

        int removed = 0;
        int replaced = 0;
        for (RecipeDirective directive : decisions.values()) {
            if (directive.action() == RecipeAction.REMOVE) {
                // Counted only if the recipe was present, so removing an unknown id adds nothing.
                if (recipes.remove(directive.recipeId()) != null) {
                    removed++;
                }
                continue;
            }

            // put also adds a recipe whose id was not present before, appending it at the end of
            // the map, and replaced counts it either way.
            try {
                class_1860<?> replacement = class_1863.method_17720(directive.recipeId(), directive.replacement());
                recipes.put(directive.recipeId(), replacement);
                replaced++;
            } catch (JsonParseException | IllegalArgumentException exception) {
                // Throwing here skips method_20702, so the manager keeps its previous recipes.
                throw new ItemPolicyApplicationException("Replacement for recipe " + directive.recipeId()
                        + " could not be parsed: " + exception.getMessage(), exception);
            }
        }

        recipeManager.method_20702(recipes.values());
        return new Result(removed, replaced);
    }

    /**
     * Counts from a single apply call.
     */
    public record Result(int removed, int replaced) {
    }

    public static final class ItemPolicyApplicationException extends Exception {
        ItemPolicyApplicationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
