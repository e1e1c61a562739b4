/*
 * Module that only supplies the anvilrepairing mod id and keeps the empty default initialize.
 */
package dev.cydaro.rebalance.compat.anvil;

import dev.cydaro.rebalance.compat.CompatibilityModule;

public final class AnvilRepairingCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "anvilrepairing";

    @Override
    public String modId() { return MOD_ID; }
}
