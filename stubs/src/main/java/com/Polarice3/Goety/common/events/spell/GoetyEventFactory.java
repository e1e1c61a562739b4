// Stand-in for Goety's GoetyEventFactory (com.Polarice3.Goety.common.events.spell.GoetyEventFactory): fires Goety's gameplay events.
package com.Polarice3.Goety.common.events.spell;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;

public final class GoetyEventFactory {
    /** Listeners may change the soul energy a player is about to gain; each gets the previous result. */
    public static final Event<SoulEnergyGain> SOUL_ENERGY_GAIN = EventFactory.createArrayBacked(SoulEnergyGain.class,
        listeners -> (player, souls) -> {
            for (SoulEnergyGain listener : listeners) souls = listener.onGain(player, souls);
            return souls;
        });

    public static int onSoulEnergyGain(class_1657 player, int souls) {
        return SOUL_ENERGY_GAIN.invoker().onGain(player, souls);
    }

    @FunctionalInterface
    public interface SoulEnergyGain {
        int onGain(class_1657 player, int souls);
    }
}
