package dev.cydaro.rebalance.compat.improvedmobs;

import dev.cydaro.rebalance.compat.CompatibilityModule;

/**
 * Contributes nothing but the mod id it is checked against.
 */
public final class ImprovedMobsCompatibility implements CompatibilityModule {
    /**
     * Id checked against the loader; the difficulty override is applied by mixins into Improved
     * Mobs, so this module adds nothing.
     */
    public static final String MOD_ID = "improvedmobs";

    @Override
    public String modId() { return MOD_ID; }
}
