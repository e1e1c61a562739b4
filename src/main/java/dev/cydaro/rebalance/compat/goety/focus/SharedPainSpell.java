package dev.cydaro.rebalance.compat.goety.focus;

import com.Polarice3.Goety.common.magic.SpellStat;

import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.focus.FocusEffectRuntime;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Grants every loaded ally of the caster the shared-pain resistance and makes
 * the caster vulnerable in return. The spell is only available when the
 * survival overhaul vulnerability is present.
 */
public final class SharedPainSpell extends CydaroFocusSpell {

    public SharedPainSpell() {
        super(100, ServerConfig.GoetyFocusSettings::sharedPainEnabled);
    }

    @Override
    public boolean conditionsMet(class_3218 world, class_1309 caster) {
        // Refused entirely unless the survival overhaul vulnerability is available, whatever the
        // config says.
        return super.conditionsMet(world, caster) && FocusEffectRuntime.hasSurvivalOverhaulVulnerability();
    }

    public void SpellResult(class_3218 world, class_1309 caster, class_1799 staff, SpellStat spellStat) {
        if (!(caster instanceof class_3222 player) || !conditionsMet(world, caster)) {
            return;
        }

        // Allies get resistance before the caster becomes vulnerable; with no loaded allies the
        // caster still becomes vulnerable.
        for (class_1309 ally : FocusAllies.loaded(player.method_5667())) {
            FocusEffectRuntime.grantSharedPainResistance(ally);
        }
        FocusEffectRuntime.grantSharedPainVulnerability(player);
    }
}
