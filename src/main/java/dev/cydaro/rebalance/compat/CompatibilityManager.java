/*
 * Holds a fixed list of compatibility modules and, on the first call to initialize, runs each
 * module's initialize only when the Fabric loader reports its mod id as loaded. Later calls return
 * at once because of the initialized flag, and the method is synchronized so concurrent callers
 * cannot run modules twice. modules() returns the whole list whether or not each mod is present.
 */
package dev.cydaro.rebalance.compat;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.compat.anvil.AnvilRepairingCompatibility;
import dev.cydaro.rebalance.compat.anvil.FixedAnvilRepairCostCompatibility;
import dev.cydaro.rebalance.compat.cardinal.CardinalComponentsCompatibility;
import dev.cydaro.rebalance.compat.carryon.CarryOnCompatibility;
import dev.cydaro.rebalance.compat.enchanting.EnchantmentLevelBreakCompatibility;
import dev.cydaro.rebalance.compat.goety.GoetyCompatibility;
import dev.cydaro.rebalance.compat.improvedmobs.ImprovedMobsCompatibility;
import dev.cydaro.rebalance.compat.rei.RoughlyEnoughItemsCompatibility;
import dev.cydaro.rebalance.compat.rei.RoughlyEnoughProfessionsCompatibility;
import dev.cydaro.rebalance.compat.rei.RoughlyEnoughTradesCompatibility;
import dev.cydaro.rebalance.compat.things.ThingsCompatibility;
import dev.cydaro.rebalance.compat.trinkets.TrinketsCompatibility;
import dev.cydaro.rebalance.compat.weaponleveling.WeaponLevelingCompatibility;
import dev.cydaro.rebalance.compat.zenith.ZenithCompatibility;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class CompatibilityManager {
    /**
     * Immutable; this order is the order in which loaded modules are initialized.
     */
    private static final List<CompatibilityModule> MODULES = List.of(
            new ZenithCompatibility(),
            new GoetyCompatibility(),
            new ImprovedMobsCompatibility(),
            new WeaponLevelingCompatibility(),
            new ThingsCompatibility(),
            new TrinketsCompatibility(),
            new CardinalComponentsCompatibility(),
            new RoughlyEnoughItemsCompatibility(),
            new RoughlyEnoughTradesCompatibility(),
            new RoughlyEnoughProfessionsCompatibility(),
            new CarryOnCompatibility(),
            new EnchantmentLevelBreakCompatibility(),
            new AnvilRepairingCompatibility(),
            new FixedAnvilRepairCostCompatibility());

    /**
     * Set only after the whole loop ends, so if a module throws, a later call runs every loaded
     * module again.
     */
    private static boolean initialized;

    private CompatibilityManager() {}

    /**
     * Includes modules whose mods are not loaded.
     */
    public static List<CompatibilityModule> modules() {
        return MODULES;
    }

    public static synchronized void initialize() {
        if (initialized) return;
        FabricLoader loader = FabricLoader.getInstance();
        for (CompatibilityModule module : MODULES) {
            // A module whose mod is missing is skipped, so its initialize never touches that mod's
            // classes.
            if (loader.isModLoaded(module.modId())) {
                module.initialize();
                CydaroZenithRebalance.LOGGER.debug("Reserved compatibility module for {}.", module.modId());
            }
        }
        initialized = true;
    }
}
