// Stand-in for Goety's Ritual (com.Polarice3.Goety.common.ritual.Ritual): the steps of a Dark Altar ritual for one recipe.
package com.Polarice3.Goety.common.ritual;

import com.Polarice3.Goety.common.blocks.entities.DarkAltarBlockEntity;
import com.Polarice3.Goety.common.blocks.entities.PedestalBlockEntity;
import com.Polarice3.Goety.common.crafting.RitualRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public abstract class Ritual {
    /** Pedestals count when within this many blocks of the altar on every axis. */
    public static final int PEDESTAL_RANGE = 8;
    public final RitualRecipe recipe;

    protected Ritual(RitualRecipe recipe) { this.recipe = recipe; }

    /** Whether this ritual is the one the activation item starts. */
    public boolean identify(class_1937 world, class_2338 pos, class_1657 player, class_1799 activation) {
        return recipe.getActivationItem().method_8093(activation);
    }

    /** Checked every tick: the activation item is still right and the pedestals still hold what is left to take. */
    public boolean isValid(class_1937 world, class_2338 pos, DarkAltarBlockEntity altar, class_1657 player,
            class_1799 activation, List<class_1856> remainingIngredients) {
        if (!recipe.getActivationItem().method_8093(activation)) return false;
        List<class_1799> available = new ArrayList<>();
        for (PedestalBlockEntity pedestal : getPedestals(world, pos)) available.add(pedestal.itemStackHandler.getStackInSlot(0));
        for (class_1856 ingredient : remainingIngredients) {
            int match = indexOf(available, ingredient);
            if (match < 0) return false;
            available.remove(match);
        }
        return true;
    }

    /** Takes one remaining ingredient from a pedestal; false when one is needed but none is found. */
    public boolean consumeAdditionalIngredients(class_1937 world, class_2338 pos, class_1657 player,
            List<class_1856> remainingIngredients, int currentTime, List<class_1799> consumedIngredients) {
        if (remainingIngredients.isEmpty()) return true;
        for (PedestalBlockEntity pedestal : getPedestals(world, pos)) {
            class_1799 stack = pedestal.itemStackHandler.getStackInSlot(0);
            for (int index = 0; index < remainingIngredients.size(); index++) {
                if (stack.method_7960() || !remainingIngredients.get(index).method_8093(stack)) continue;
                consumedIngredients.add(stack.method_7971(1));
                pedestal.itemStackHandler.setStackInSlot(0, stack.method_7960() ? class_1799.field_8037 : stack);
                remainingIngredients.remove(index);
                return true;
            }
        }
        return false;
    }

    /** The ritual is over; the altar keeps the activation item it now holds. */
    public void finish(class_1937 world, class_2338 pos, DarkAltarBlockEntity altar, class_1657 player, class_1799 activation) {
        altar.itemStackHandler.setStackInSlot(0, activation);
        altar.markNetworkDirty();
    }

    private static int indexOf(List<class_1799> stacks, class_1856 ingredient) {
        for (int index = 0; index < stacks.size(); index++) {
            if (ingredient.method_8093(stacks.get(index))) return index;
        }
        return -1;
    }

    public List<PedestalBlockEntity> getPedestals(class_1937 world, class_2338 pos) {
        return PedestalBlockEntity.near(world, pos, PEDESTAL_RANGE);
    }
}
