package dev.cydaro.rebalance.compat.goety.focus;

import com.Polarice3.Goety.common.magic.SpellStat;

import dev.cydaro.rebalance.config.ServerConfig;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Teleports every following loaded ally of the caster back next to them right
 * away. Following allies that are indexed but not loaded are queued for
 * recovery, which is attempted for up to ten seconds.
 */
public final class RegroupSpell extends CydaroFocusSpell {

    /**
     * Cheap at 10 souls, against 100 for the other focuses.
     */
    public RegroupSpell() {
        super(10, ServerConfig.GoetyFocusSettings::regroupEnabled);
    }

    public void SpellResult(class_3218 world, class_1309 caster, class_1799 staff, SpellStat spellStat) {
        if (!(caster instanceof class_3222 player) || !conditionsMet(world, caster)) {
            return;
        }

        RegroupManager.RegroupResult result = RegroupManager.regroup(player);
        // Only queued recoveries are reported, since immediate teleports are visible to the
        // player; the count fills the translated message.
        if (result.queuedForRecovery() > 0) {
            player.method_7353(class_2561.method_43469(
                    "message.cydaro_rebalance.regroup.recovering",
                    result.queuedForRecovery()), true);
        }
    }
}
