// Stand-in for the Goety REI add-on's GoetyRitualRecipe (review.goetyrei.ritual.GoetyRitualRecipe): what a ritual display shows.
package review.goetyrei.ritual;

import java.util.List;

import com.Polarice3.Goety.common.crafting.RitualRecipe;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_2960;

public record GoetyRitualRecipe(
        class_2960 id,
        class_2960 ritualType,
        class_1856 activationItem,
        String craftType,
        int soulCost,
        int duration,
        class_2960 entityToSacrifice,
        int entityToSacrificeCount,
        List<class_1856> ingredients,
        class_1799 result,
        List<String> researches) {

    /** The view of a Goety ritual recipe, with no sacrifice and no research. */
    public static GoetyRitualRecipe of(RitualRecipe recipe) {
        return new GoetyRitualRecipe(recipe.method_8114(), recipe.getRitualType(), recipe.getActivationItem(),
                recipe.getCraftType(), recipe.getSoulCost(), recipe.getDuration(), null, 0,
                List.copyOf(recipe.method_8117()), recipe.getResultItem(), List.of());
    }

    public class_2960 getId() { return id; }
}
