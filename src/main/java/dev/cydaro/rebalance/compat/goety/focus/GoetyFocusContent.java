/*
 * Creates four focus items and two status effects as static constants. On the first initialize
 * call it registers them under the cydaro_rebalance namespace, appends the focuses to one creative
 * tab and starts the command, effect runtime and regroup subsystems. The initialized flag is
 * checked and set inside a synchronized method, so any later call returns at once.
 */
package dev.cydaro.rebalance.compat.goety.focus;

import com.Polarice3.Goety.common.items.magic.MagicFocus;

import dev.cydaro.rebalance.focus.FocusEffectCommands;
import dev.cydaro.rebalance.focus.FocusEffectRuntime;
import dev.cydaro.rebalance.focus.SacrificeStatusEffect;
import dev.cydaro.rebalance.focus.TotemicRevivalStatusEffect;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1291;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/**
 * Registers the focus items and status effects, adds the focuses to a
 * creative tab and starts the focus runtime. Initialization runs only once,
 * so repeated calls do not duplicate registrations.
 */
public final class GoetyFocusContent {
    /**
     * Each item wraps its own spell instance, built when the class loads, and initialize registers
     * these same objects under their ids.
     */
    public static final class_1792 REGROUP_FOCUS = new MagicFocus(new RegroupSpell());
    public static final class_1792 HALF_HEARTED_FOCUS = new MagicFocus(new HalfHeartedSpell());
    public static final class_1792 TOTEMIC_SACRIFICE_FOCUS = new MagicFocus(new TotemicSacrificeSpell());
    public static final class_1792 SHARED_PAIN_FOCUS = new MagicFocus(new SharedPainSpell());

    public static final class_1291 TOTEMIC_REVIVAL = new TotemicRevivalStatusEffect();
    public static final class_1291 TOTEMIC_SACRIFICE = new SacrificeStatusEffect();

    private static boolean initialized;

    private GoetyFocusContent() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }

        // Effects are registered before the items, and everything under the cydaro_rebalance
        // namespace, so ids like cydaro_rebalance:regroup_focus stay stable.
        registerEffect("totemic_revival", TOTEMIC_REVIVAL);
        registerEffect("totemic_sacrifice", TOTEMIC_SACRIFICE);

        registerItem("regroup_focus", REGROUP_FOCUS);
        registerItem("half_hearted_focus", HALF_HEARTED_FOCUS);
        registerItem("totemic_sacrifice_focus", TOTEMIC_SACRIFICE_FOCUS);
        registerItem("shared_pain_focus", SHARED_PAIN_FOCUS);

        // The listener is registered inside the guarded block, so a second initialize cannot add
        // the focuses to the tab twice.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(REGROUP_FOCUS);
            entries.method_45421(HALF_HEARTED_FOCUS);
            entries.method_45421(TOTEMIC_SACRIFICE_FOCUS);
            entries.method_45421(SHARED_PAIN_FOCUS);
        });

        // The subsystems start only after every registration, and the flag is set last, so it
        // stays false if any earlier step throws.
        FocusEffectCommands.register();
        FocusEffectRuntime.initialize();
        RegroupManager.initialize();
        initialized = true;
    }

    /**
     * registerItem and registerEffect differ only in the target registry; each builds its id from
     * the fixed namespace plus the given path.
     */
    private static void registerItem(String path, class_1792 item) {
        class_2378.method_10230(class_7923.field_41178, new class_2960("cydaro_rebalance", path), item);
    }

    private static void registerEffect(String path, class_1291 effect) {
        class_2378.method_10230(class_7923.field_41174, new class_2960("cydaro_rebalance", path), effect);
    }
}
