package dev.cydaro.rebalance.compat.trinkets;

import dev.cydaro.rebalance.compat.CompatibilityModule;

/**
 * Contributes nothing but the mod id it is checked against.
 */
public final class TrinketsCompatibility implements CompatibilityModule {
    /**
     * Id checked against the loader; the monocle's trinket slot comes from the item itself, so
     * this module adds nothing.
     */
    public static final String MOD_ID = "trinkets";

    @Override
    public String modId() { return MOD_ID; }
}
