/*
 * Wires Zenith support into the compatibility modules under the mod id "zenith": it starts the
 * custom affix registry and the restriction and gem-rule runtimes, then registers the affix and
 * gem commands.
 */
package dev.cydaro.rebalance.compat.zenith;

import dev.cydaro.rebalance.affix.ItemAffixRestrictionRuntime;
import dev.cydaro.rebalance.compat.CompatibilityModule;
import dev.cydaro.rebalance.compat.zenith.affix.ZenithCustomItemAffixRegistry;

public final class ZenithCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "zenith";

    @Override
    public String modId() {
        return MOD_ID;
    }

    @Override
    public void initialize() {
        ZenithCustomItemAffixRegistry.initialize();
        ItemAffixRestrictionRuntime.initialize();
        ZenithGemRulesRuntime.initialize();
        ItemAffixRestrictionCommands.register();
        ZenithGemCommands.register();
    }
}
