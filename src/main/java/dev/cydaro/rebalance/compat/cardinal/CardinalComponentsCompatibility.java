/*
 * Module that only supplies the cardinal-components mod id and keeps the empty default initialize.
 */
package dev.cydaro.rebalance.compat.cardinal;

import dev.cydaro.rebalance.compat.CompatibilityModule;

public final class CardinalComponentsCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "cardinal-components";

    @Override
    public String modId() { return MOD_ID; }
}
