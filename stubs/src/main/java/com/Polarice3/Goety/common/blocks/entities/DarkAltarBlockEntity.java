// Stand-in for Goety's DarkAltarBlockEntity (com.Polarice3.Goety.common.blocks.entities.DarkAltarBlockEntity): runs a ritual recipe for its duration, then finishes it.
package com.Polarice3.Goety.common.blocks.entities;

import cn.sh1rocu.goety.util.transfer.ItemStackHandler;
import com.Polarice3.Goety.common.crafting.RitualRecipe;
import com.Polarice3.Goety.common.ritual.Ritual;
import com.Polarice3.Goety.utils.SEHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class DarkAltarBlockEntity extends class_2586 {
    private static final Set<DarkAltarBlockEntity> ACTIVE = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** Slot 0 holds the activation item. */
    public final ItemStackHandler itemStackHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) { method_5431(); }
    };
    private RitualRecipe currentRecipe;
    private Ritual currentRitual;
    private class_1657 castingPlayer;
    private int currentTime;
    private final List<class_1856> remainingAdditionalIngredients = new ArrayList<>();
    private final List<class_1799> consumedIngredients = new ArrayList<>();

    public DarkAltarBlockEntity(class_2338 pos, class_2680 state) { super(pos, state); }

    /** A player uses the altar with an item: the first ritual recipe it identifies starts, paying the soul cost. */
    public boolean startRitual(class_1657 player, class_1799 activation) {
        if (currentRitual != null || field_11863 == null || field_11863.field_9236 || activation.method_7960()) return false;
        for (class_1860<?> candidate : field_11863.method_8433().method_8126()) {
            if (!(candidate instanceof RitualRecipe recipe)) continue;
            Ritual ritual = recipe.getRitual();
            if (ritual == null || !ritual.identify(field_11863, field_11867, player, activation)) continue;
            if (!SEHelper.decreaseSouls(player, recipe.getSoulCost())) return false;
            itemStackHandler.setStackInSlot(0, activation.method_7971(1));
            currentRecipe = recipe;
            currentRitual = ritual;
            castingPlayer = player;
            currentTime = 0;
            remainingAdditionalIngredients.clear();
            remainingAdditionalIngredients.addAll(recipe.method_8117());
            consumedIngredients.clear();
            ACTIVE.add(this);
            markNetworkDirty();
            return true;
        }
        return false;
    }

    /** One ritual tick: stops when found invalid (checked once a second), finishes once the recipe's duration has passed. */
    public void tick() {
        if (currentRitual == null) return;
        class_1799 activation = itemStackHandler.getStackInSlot(0);
        if (method_11015() || field_11863.method_8510() % 20 == 0 && !currentRitual.isValid(field_11863, field_11867, this, castingPlayer, activation, remainingAdditionalIngredients)
                || !currentRitual.consumeAdditionalIngredients(field_11863, field_11867, castingPlayer, remainingAdditionalIngredients,
                    currentTime, consumedIngredients)) {
            stopRitual();
            return;
        }
        if (++currentTime >= currentRecipe.getDuration()) {
            Ritual ritual = currentRitual;
            class_1657 player = castingPlayer;
            stopRitual();
            ritual.finish(field_11863, field_11867, this, player, activation);
        }
    }

    private void stopRitual() {
        currentRitual = null;
        currentRecipe = null;
        castingPlayer = null;
        ACTIVE.remove(this);
        markNetworkDirty();
    }

    /** Marks the altar changed, as the game does for its block entities. */
    public void markNetworkDirty() { method_5431(); }

    public static void tickAll() {
        List<DarkAltarBlockEntity> altars;
        synchronized (ACTIVE) {
            altars = new ArrayList<>(ACTIVE);
        }
        altars.forEach(DarkAltarBlockEntity::tick);
    }
}
