/*
 * Names the Things mod id that this compatibility module is checked against.
 */
package dev.cydaro.rebalance.compat.things;

import dev.cydaro.rebalance.compat.CompatibilityModule;

public final class ThingsCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "things";

    @Override
    public String modId() { return MOD_ID; }
}
