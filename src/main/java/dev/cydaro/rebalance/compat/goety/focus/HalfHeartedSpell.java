package dev.cydaro.rebalance.compat.goety.focus;

import com.Polarice3.Goety.common.magic.SpellStat;

import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.focus.FocusBalance;
import dev.cydaro.rebalance.focus.FocusEffectRuntime;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Heals every loaded ally by half its maximum health at the cost of the
 * caster's own health. The caster is killed if no health would remain.
 * Casting is refused while the totemic sacrifice effect is active.
 */
public final class HalfHeartedSpell extends CydaroFocusSpell {

    public HalfHeartedSpell() {
        super(100, ServerConfig.GoetyFocusSettings::halfHeartedEnabled);
    }

    @Override
    public boolean conditionsMet(class_3218 world, class_1309 caster) {
        if (!super.conditionsMet(world, caster)) {
            return false;
        }
        // An active sacrifice blocks this spell; the player gets an action-bar message, other
        // casters are refused silently.
        if (FocusEffectRuntime.hasSacrifice(caster)) {
            if (caster instanceof class_3222 player) {
                player.method_7353(
                        class_2561.method_43471("message.cydaro_rebalance.half_hearted.sacrifice_blocked"), true);
            }
            return false;
        }
        return true;
    }

    public void SpellResult(class_3218 world, class_1309 caster, class_1799 staff, SpellStat spellStat) {
        // conditionsMet is checked again at resolve time because config or sacrifice state can
        // change during the cast duration.
        if (!(caster instanceof class_3222 player) || !conditionsMet(world, caster)) {
            return;
        }

        // Allies are healed before the caster pays, so the healing happens even when the payment
        // kills the caster.
        for (class_1309 ally : FocusAllies.loaded(player.method_5667())) {
            ally.method_6025(ally.method_6063() * 0.5F);
        }

        float remainingHealth = FocusBalance.halfHeartedRemainingHealth(player.method_6032(), player.method_6063());
        // Zero or negative remaining health kills the caster instead of setting health to zero.
        if (remainingHealth <= 0.0F) {
            player.method_5768();
        } else {
            player.method_6033(remainingHealth);
        }
    }
}
