/*
 * Casting adds one sacrifice stack to the caster and then one revive to each loaded ally.
 * conditionsMet refuses the cast once the stack count reaches the runtime maximum, and tells a
 * player caster why. SpellResult checks the conditions again and grants revives only if the stack
 * grant succeeds.
 */
package dev.cydaro.rebalance.compat.goety.focus;

import com.Polarice3.Goety.common.magic.SpellStat;

import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.focus.FocusEffectCarrier;
import dev.cydaro.rebalance.focus.FocusEffectRuntime;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Gives the caster a sacrifice stack and, if that succeeds, gives every
 * loaded ally a revive. Casting is refused once the caster holds four
 * sacrifice stacks.
 */
public final class TotemicSacrificeSpell extends CydaroFocusSpell {

    public TotemicSacrificeSpell() {
        super(100, ServerConfig.GoetyFocusSettings::totemicSacrificeEnabled);
    }

    @Override
    public boolean conditionsMet(class_3218 world, class_1309 caster) {
        if (!super.conditionsMet(world, caster)) {
            return false;
        }
        // Every caster that passes the base checks must implement FocusEffectCarrier, or this cast
        // throws ClassCastException.
        FocusEffectCarrier carrier = (FocusEffectCarrier) caster;
        // Uses >= so a caster already at the maximum is refused; for example, with a maximum of
        // four, a fifth cast is blocked.
        if (carrier.cydaroRebalance$getSacrificeStacks() >= FocusEffectRuntime.MAXIMUM_SACRIFICE_STACKS) {
            if (caster instanceof class_3222 player) {
                player.method_7353(
                        class_2561.method_43471("message.cydaro_rebalance.totemic_sacrifice.maximum"), true);
            }
            return false;
        }
        return true;
    }

    public void SpellResult(class_3218 world, class_1309 caster, class_1799 staff, SpellStat spellStat) {
        if (!(caster instanceof class_3222 player) || !conditionsMet(world, caster)) {
            return;
        }
        // A false result means no stack was added, so no ally receives a revive from this cast.
        if (!FocusEffectRuntime.grantSacrifice(player)) {
            return;
        }

        for (class_1309 ally : FocusAllies.loaded(player.method_5667())) {
            FocusEffectRuntime.grantRevive(ally);
        }
    }
}
