/*
 * When Goety is loaded, sets up the focus content and registers a ritual factory under
 * cydaro_rebalance:gem_upgrade in Goety's ritual registry, so that id builds GemUpgradeRitual
 * instances from their recipe. It logs the registered id at info level.
 */
package dev.cydaro.rebalance.compat.goety;

import com.Polarice3.Goety.common.ritual.ModRitualFactory;
import com.Polarice3.Goety.common.ritual.ModRituals;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.compat.CompatibilityModule;
import dev.cydaro.rebalance.compat.goety.focus.GoetyFocusContent;

import net.minecraft.class_2378;
import net.minecraft.class_2960;

public final class GoetyCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "goety";

    @Override
    public String modId() { return MOD_ID; }

    @Override
    public void initialize() {
        // Focus content is set up before the ritual factory is registered.
        GoetyFocusContent.initialize();
        class_2960 id = new class_2960("cydaro_rebalance", "gem_upgrade");
        class_2378.method_10230(ModRituals.REGISTRY, id, new ModRitualFactory(GemUpgradeRitual::new));
        CydaroZenithRebalance.LOGGER.info("Registered Goety gem-upgrade ritual factory {}.", id);
    }
}
