// Stand-in for Goety's SEHelper (com.Polarice3.Goety.utils.SEHelper): each player's soul energy and the soul gain from kills.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.api.entities.IOwned;
import com.Polarice3.Goety.common.events.spell.GoetyEventFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

public final class SEHelper {
    public static final int MAX_SOULS = 10000;
    private static final Map<UUID, Integer> SOULS = new ConcurrentHashMap<>();

    public static int getSESouls(class_1657 player) { return SOULS.getOrDefault(player.method_5667(), 0); }

    public static void setSESouls(class_1657 player, int souls) {
        SOULS.put(player.method_5667(), Math.max(0, Math.min(MAX_SOULS, souls)));
    }

    /** Adds souls after the gain event has had its say. */
    public static void increaseSouls(class_1657 player, int souls) {
        int gained = GoetyEventFactory.onSoulEnergyGain(player, souls);
        if (gained > 0) setSESouls(player, getSESouls(player) + gained);
    }

    public static boolean decreaseSouls(class_1657 player, int souls) {
        if (getSESouls(player) < souls) return false;
        setSESouls(player, getSESouls(player) - souls);
        return true;
    }

    /** Called on every death: the killing player, or the player owning the killing servant, gains souls. */
    public static void handleKill(class_1309 killer, class_1309 victim, class_1282 source) {
        rawHandleKill(killer, victim, 1, source);
    }

    public static void rawHandleKill(class_1309 killer, class_1309 victim, int multiplier, class_1282 source) {
        class_1657 recipient = killer instanceof class_1657 player ? player
            : killer instanceof IOwned owned && owned.getTrueOwner() instanceof class_1657 owner ? owner : null;
        if (recipient == null || recipient == victim) return;
        int souls = Math.max(1, Math.round(victim.method_6063() / 2.0F)) * multiplier;
        increaseSouls(recipient, souls);
    }
}
