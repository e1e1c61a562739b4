/*
 * Holds the monocle's identifier and registered item, adds the item to an item group the first
 * time initialize runs, and reports whether an entity wears the monocle in a Trinkets slot of
 * group "head" and name "face".
 */
package dev.cydaro.rebalance.surveyor;

import dev.emi.trinkets.api.SlotType;
import dev.emi.trinkets.api.TrinketsApi;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class SurveyorsMonocleContent {
    public static final class_2960 SURVEYORS_MONOCLE_ID = new class_2960(
            "cydaro_rebalance",
            "surveyors_monocle"
    );
    /**
     * The registration runs in the static initializer, so the first use of any static member of
     * this class registers the item; calling initialize also causes that.
     */
    public static final class_1792 SURVEYORS_MONOCLE = class_2378.method_10230(
            class_7923.field_41178,
            SURVEYORS_MONOCLE_ID,
            new SurveyorsMonocleItem(new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(class_1814.field_8903))
    );

    private static boolean initialized;

    private SurveyorsMonocleContent() {
    }

    /**
     * synchronized together with the flag means repeated or concurrent calls register the item
     * group listener only once.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(entries -> entries.method_45421(SURVEYORS_MONOCLE));
        initialized = true;
    }

    public static boolean isEquipped(class_1309 entity) {
        return TrinketsApi.getTrinketComponent(entity)
                .map(component -> component.getEquipped(SURVEYORS_MONOCLE).stream()
                        .anyMatch(pair -> {
                            // Only a slot of group "head" named "face" counts; the monocle in any
                            // other slot, or a missing Trinkets component, gives false.
                            SlotType slotType = pair.method_15442().inventory().getSlotType();
                            return "head".equals(slotType.getGroup()) && "face".equals(slotType.getName());
                        }))
                .orElse(false);
    }
}
