package dev.cydaro.rebalance.compat.rei;

import dev.cydaro.rebalance.compat.CompatibilityModule;

/**
 * Contributes nothing but the mod id it is checked against.
 */
public final class RoughlyEnoughItemsCompatibility implements CompatibilityModule {
    /**
     * Id checked against the loader; the REI plugin is a client entrypoint, so this module adds
     * nothing.
     */
    public static final String MOD_ID = "roughlyenoughitems";

    @Override
    public String modId() { return MOD_ID; }
}
