// Stand-in for REI's Display (me.shedaniel.rei.api.common.display.Display): one recipe view.
package me.shedaniel.rei.api.common.display;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.class_2960;

public interface Display {
    List<EntryIngredient> getInputEntries();

    List<EntryIngredient> getOutputEntries();

    CategoryIdentifier<?> getCategoryIdentifier();

    /** The id of the recipe it shows, if any. */
    default Optional<class_2960> getDisplayLocation() {
        return Optional.empty();
    }
}
