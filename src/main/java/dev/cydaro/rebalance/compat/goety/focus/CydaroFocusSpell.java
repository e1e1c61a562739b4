package dev.cydaro.rebalance.compat.goety.focus;

import com.Polarice3.Goety.api.magic.SpellType;
import com.Polarice3.Goety.common.magic.Spell;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_3218;

/**
 * Base class for the Goety focus spells. Subclasses provide
 * {@code SpellResult} to apply the focus's effect; this base only centralizes
 * the soul cost, the cast duration, the cooldown and the on/off gate from
 * server config.
 */
abstract class CydaroFocusSpell extends Spell {

    /**
     * Soul cost is fixed per subclass at construction; config only switches a spell on or off, it
     * never changes the cost.
     */
    private final int soulCost;
    private final Predicate<ServerConfig.GoetyFocusSettings> enabledSetting;

    CydaroFocusSpell(int soulCost, Predicate<ServerConfig.GoetyFocusSettings> enabledSetting) {
        this.soulCost = soulCost;
        this.enabledSetting = enabledSetting;
    }

    public final int defaultSoulCost() {
        return this.soulCost;
    }

    public final int defaultCastDuration() {
        return 20;
    }

    public final int defaultSpellCooldown() {
        return 100;
    }

    public final SpellType getSpellType() {
        return SpellType.NONE;
    }

    /**
     * A dead caster, the global focus flag being off, or this spell's own setting being off each
     * refuses the cast, checked in that order.
     */
    public boolean conditionsMet(class_3218 world, class_1309 caster) {
        if (!caster.method_5805()) {
            return false;
        }
        if (!ServerConfigManager.active().isEnabled(FeatureFlag.GOETY_FOCUSES)) {
            return false;
        }
        // Reads the active config on every call, so a config change takes effect on the next cast
        // without re-registering.
        return this.enabledSetting.test(ServerConfigManager.active().goetyFocuses());
    }
}
