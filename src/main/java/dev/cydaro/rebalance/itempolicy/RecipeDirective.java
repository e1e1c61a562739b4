/*
 * Holds a recipe id, an action and optional replacement JSON, deep-copied both on construction and
 * on each read so no caller shares the stored tree; null stays null.
 */
package dev.cydaro.rebalance.itempolicy;

import com.google.gson.JsonObject;

import net.minecraft.class_2960;

public record RecipeDirective(class_2960 recipeId, RecipeAction action, JsonObject replacement) {
    public RecipeDirective {
        replacement = replacement == null ? null : replacement.deepCopy();
    }

    @Override
    public JsonObject replacement() {
        return replacement == null ? null : replacement.deepCopy();
    }
}
