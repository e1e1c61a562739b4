/*
 * Trinket item that, on the server side only, re-applies a night vision effect each time tick runs
 * while the feature flag and the config both allow it. When either turns it off, or the item is
 * unequipped, it removes a night vision effect only if the effect matches the one this item
 * applies. The tooltip shows four translated lines.
 */
package dev.cydaro.rebalance.surveyor;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.TrinketItem;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

public final class SurveyorsMonocleItem extends TrinketItem {
    /**
     * Each run of tick applies the effect again with this duration, and removeOwnedNightVision
     * uses the same number as its upper limit.
     */
    private static final int NIGHT_VISION_DURATION_TICKS = 220;

    SurveyorsMonocleItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void tick(class_1799 stack, SlotReference slot, class_1309 entity) {
        // Returns when field_9236 is set on the entity's world, so effects are only changed where
        // it is false.
        if (entity.method_37908().field_9236) {
            return;
        }
        if (enabled() && ServerConfigManager.active().surveyorsMonocle().nightVision()) {
            // Amplifier 0 and the flags true, false, true are the values removeOwnedNightVision
            // checks, so changing them here means changing that check as well.
            entity.method_6092(new class_1293(
                    class_1294.field_5925,
                    NIGHT_VISION_DURATION_TICKS,
                    0,
                    true,
                    false,
                    true
            ));
        } else {
            // Turning the feature off removes only the matching effect, so night vision from other
            // sources stays.
            removeOwnedNightVision(entity);
        }
    }

    @Override
    public void onUnequip(class_1799 stack, SlotReference slot, class_1309 entity) {
        // The same field_9236 check as in tick, so removal happens only where tick applies the
        // effect.
        if (!entity.method_37908().field_9236) {
            removeOwnedNightVision(entity);
        }
    }

    @Override
    public void method_7851(
            class_1799 stack,
            @Nullable class_1937 world,
            List<class_2561> tooltip,
            class_1836 context
    ) {
        // Each line is a translation key with its own formatting constant; the text comes from
        // language files.
        tooltip.add(class_2561.method_43471("tooltip.cydaro_rebalance.surveyors_monocle.slot")
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("tooltip.cydaro_rebalance.surveyors_monocle.night_vision")
                .method_27692(class_124.field_1065));
        tooltip.add(class_2561.method_43471("tooltip.cydaro_rebalance.surveyors_monocle.search")
                .method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43471("tooltip.cydaro_rebalance.surveyors_monocle.loaded_only")
                .method_27692(class_124.field_1063));
    }

    // Only removes night vision that matches the effect this item applies.
    private static void removeOwnedNightVision(class_1309 entity) {
        class_1293 effect = entity.method_6112(class_1294.field_5925);
        // The effect must have amplifier 0, method_5591 true, method_5581 false and a method_5584
        // value of 220 or less. Example: an effect with method_5584 at 3600 fails the last test
        // and is kept.
        if (effect != null
                && effect.method_5578() == 0
                && effect.method_5591()
                && !effect.method_5581()
                && effect.method_5584() <= NIGHT_VISION_DURATION_TICKS) {
            entity.method_6016(class_1294.field_5925);
        }
    }

    private static boolean enabled() {
        // The active config is read on every call, so a changed flag takes effect on the next
        // tick.
        return ServerConfigManager.active().isEnabled(FeatureFlag.SURVEYORS_MONOCLE);
    }
}
