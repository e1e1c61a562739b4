// Stand-in for the Goety REI add-on's client plugin: turns Goety ritual recipes into ritual displays.
package review.goetyrei;

import com.Polarice3.Goety.common.crafting.RitualRecipe;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import review.goetyrei.display.RitualDisplay;
import review.goetyrei.ritual.GoetyRitualRecipe;

public class GoetyReiPlugin implements REIClientPlugin {
    @Override
    public void registerDisplays(DisplayRegistry registry) {
        registry.registerFiller(RitualRecipe.class, recipe -> new RitualDisplay(GoetyRitualRecipe.of(recipe)));
    }
}
