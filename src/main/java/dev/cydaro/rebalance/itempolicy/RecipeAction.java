/*
 * Recipe actions, parsed case-insensitively; unknown names throw IllegalArgumentException.
 */
package dev.cydaro.rebalance.itempolicy;

import java.util.Locale;

public enum RecipeAction {
    REMOVE,
    REPLACE;

    public static RecipeAction parse(String value) {
        return RecipeAction.valueOf(value.toUpperCase(Locale.ROOT));
    }
}
