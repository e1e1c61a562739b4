/*
 * Names the Roughly Enough Professions mod id that a compatibility module is checked against.
 */
package dev.cydaro.rebalance.compat.rei;

import dev.cydaro.rebalance.compat.CompatibilityModule;

public final class RoughlyEnoughProfessionsCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "roughlyenoughprofessions";

    @Override
    public String modId() { return MOD_ID; }
}
