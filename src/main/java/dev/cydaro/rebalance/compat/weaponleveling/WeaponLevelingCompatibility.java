/*
 * Plugs weapon-leveling support into the compatibility modules under the mod id "weaponleveling",
 * starting the level-cap runtime before registering its inspect command.
 */
package dev.cydaro.rebalance.compat.weaponleveling;

import dev.cydaro.rebalance.compat.CompatibilityModule;

public final class WeaponLevelingCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "weaponleveling";

    @Override
    public String modId() {
        return MOD_ID;
    }

    @Override
    public void initialize() {
        WeaponLevelCapRuntime.initialize();
        WeaponLevelingCommands.register();
    }
}
