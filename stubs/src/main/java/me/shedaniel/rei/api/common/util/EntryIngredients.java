// Stand-in for REI's EntryIngredients (me.shedaniel.rei.api.common.util.EntryIngredients).
package me.shedaniel.rei.api.common.util;

import java.util.Arrays;

import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.class_1799;
import net.minecraft.class_1856;

public final class EntryIngredients {
    public static EntryIngredient of(class_1799 stack) { return EntryIngredient.of(EntryStacks.of(stack)); }

    /** The stacks a vanilla ingredient matches. */
    public static EntryIngredient ofIngredient(class_1856 ingredient) {
        return EntryIngredient.of(Arrays.stream(ingredient.method_8105()).map(EntryStacks::of).toList());
    }
}
