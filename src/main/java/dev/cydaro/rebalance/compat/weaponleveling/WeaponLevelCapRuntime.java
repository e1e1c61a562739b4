package dev.cydaro.rebalance.compat.weaponleveling;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.weaponleveling.api.LevelingAPI;

/**
 * Holds weapon levels to the cap of the current world rank: players' inventories are clamped when
 * they join and whenever the rank changes, and commands of the Weapon Leveling mod are clamped
 * afterwards. Clamping keeps a backup of the former level on the item.
 */
public final class WeaponLevelCapRuntime {
    /**
     * Guards against registering the join and rank-change listeners twice.
     */
    private static boolean initialized;

    private WeaponLevelCapRuntime() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Clamps on join and again for every online player whenever the world rank changes.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> clampPlayer(handler.field_14140));
        WorldRankManager.registerChangeListener((server, snapshot) ->
                server.method_3760().method_14571().forEach(WeaponLevelCapRuntime::clampPlayer));
    }

    /** The level cap that the configuration gives the server's current world rank. */
    public static int configuredWorldCap(MinecraftServer server) {
        return capFor(WorldRankManager.snapshot(server).currentRank());
    }

    /** Whether levels are capped at all; false while weapon_leveling_caps is off. */
    static boolean enabled() {
        // Read on each call, so toggling the feature in config applies without a restart.
        return ServerConfigManager.active().isEnabled(FeatureFlag.WEAPON_LEVELING_CAPS);
    }

    /** Clamps the player's main-hand item; an unchanged result when there is nothing to clamp. */
    public static WeaponLevelingItemMigration.ClampResult clampHeldForCommand(class_3222 player) {
        // No feature check here; clamp() itself returns an unchanged result while capping is off.
        final WorldRank rank = WorldRankManager.snapshot(player.method_5682()).currentRank();
        return clamp(player.method_6047(), capFor(rank), rank);
    }

    private static void clampPlayer(class_3222 player) {
        if (!enabled()) {
            return;
        }
        // One rank and cap for the whole inventory.
        final WorldRank rank = WorldRankManager.snapshot(player.method_5682()).currentRank();
        final int cap = capFor(rank);
        final class_1263 inventory = player.method_31548();
        boolean changed = false;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            // Uses |= rather than || so every slot is clamped, not just those up to the first
            // change.
            changed |= clamp(inventory.method_5438(slot), cap, rank).changed();
        }
        if (changed) {
            // The inventory is marked changed once, and only if some slot was clamped.
            inventory.method_5431();
        }
    }

    private static int capFor(WorldRank rank) {
        return ServerConfigManager.active().weaponLeveling().capFor(rank);
    }

    private static WeaponLevelingItemMigration.ClampResult clamp(class_1799 stack, int cap, WorldRank rank) {
        if (!enabled() || stack == null || stack.method_7960() || !LevelingAPI.isLevelableItem(stack)) {
            // Empty, non-levelable or uncapped stacks give a result with changed false.
            return new WeaponLevelingItemMigration.ClampResult(false, cap, 0L, cap);
        }
        return WeaponLevelingItemMigration.clamp(stack, cap, rank.level());
    }
}
