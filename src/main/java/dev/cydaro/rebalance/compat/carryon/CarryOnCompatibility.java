/*
 * Module that only supplies the carryon mod id and keeps the empty default initialize.
 */
package dev.cydaro.rebalance.compat.carryon;

import dev.cydaro.rebalance.compat.CompatibilityModule;

public final class CarryOnCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "carryon";

    @Override
    public String modId() { return MOD_ID; }
}
