package dev.cydaro.rebalance.compat.rei;

import dev.cydaro.rebalance.compat.CompatibilityModule;

/**
 * Contributes nothing but the mod id it is checked against.
 */
public final class RoughlyEnoughTradesCompatibility implements CompatibilityModule {
    /**
     * Id checked against the loader; its librarian displays are filtered by the REI plugin, so
     * this module adds nothing.
     */
    public static final String MOD_ID = "roughlyenoughtrades";

    @Override
    public String modId() { return MOD_ID; }
}
