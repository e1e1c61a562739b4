// Stand-in for the Goety REI add-on's RitualDisplay (review.goetyrei.display.RitualDisplay): a Dark Altar ritual in REI.
package review.goetyrei.display;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import net.minecraft.class_1856;
import net.minecraft.class_2960;
import review.goetyrei.ritual.GoetyRitualRecipe;

public class RitualDisplay implements Display {
    public static final CategoryIdentifier<RitualDisplay> CATEGORY = CategoryIdentifier.of("goety_rei", "ritual");
    private final GoetyRitualRecipe recipe;

    public RitualDisplay(GoetyRitualRecipe recipe) {
        this.recipe = recipe;
    }

    /** The activation item first, then the pedestal ingredients. */
    @Override
    public List<EntryIngredient> getInputEntries() {
        List<EntryIngredient> inputs = new ArrayList<>();
        inputs.add(EntryIngredients.ofIngredient(recipe.activationItem()));
        for (class_1856 ingredient : recipe.ingredients()) inputs.add(EntryIngredients.ofIngredient(ingredient));
        return inputs;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        return List.of(EntryIngredients.of(recipe.result()));
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() { return CATEGORY; }

    @Override
    public Optional<class_2960> getDisplayLocation() { return Optional.of(recipe.getId()); }
}
