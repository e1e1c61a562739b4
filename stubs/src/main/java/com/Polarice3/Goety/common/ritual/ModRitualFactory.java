// Stand-in for Goety's ModRitualFactory (com.Polarice3.Goety.common.ritual.ModRitualFactory): makes the ritual for a recipe.
package com.Polarice3.Goety.common.ritual;

import com.Polarice3.Goety.common.crafting.RitualRecipe;

import java.util.function.Function;

public class ModRitualFactory {
    private final Function<RitualRecipe, ? extends Ritual> constructor;

    public ModRitualFactory(Function<RitualRecipe, ? extends Ritual> constructor) { this.constructor = constructor; }

    public Ritual create(RitualRecipe recipe) { return constructor.apply(recipe); }
}
