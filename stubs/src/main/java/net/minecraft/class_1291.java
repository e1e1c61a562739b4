// Stand-in for Minecraft's StatusEffect (net.minecraft.entity.effect.StatusEffect).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1291 {
    private final class_4081 category;
    private final int color;
    private final Map<class_1320, class_1322> modifiers = new LinkedHashMap<>();

    protected class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    /** getCategory */
    public class_4081 method_18792() {
        return category;
    }

    /** isBeneficial */
    public boolean method_5573() {
        return category == class_4081.field_18271;
    }

    /** getColor */
    public int method_5556() {
        return color;
    }

    /** applyUpdateEffect: what the effect does on the ticks canApplyUpdateEffect allows. */
    public void method_5572(class_1309 entity, int amplifier) {
    }

    /** canApplyUpdateEffect */
    public boolean method_5552(int duration, int amplifier) {
        return false;
    }

    /** addAttributeModifier */
    public class_1291 method_5566(class_1320 attribute, String uuid, double amount, class_1322.class_1323 operation) {
        modifiers.put(attribute, new class_1322(UUID.fromString(uuid), method_5567(), amount, operation));
        return this;
    }

    /** getAttributeModifiers */
    public Map<class_1320, class_1322> method_5565() {
        return Collections.unmodifiableMap(modifiers);
    }

    /** adjustModifierAmount: the modifier's value scaled by the effect level. */
    public double method_5563(int amplifier, class_1322 modifier) {
        return modifier.method_6186() * (amplifier + 1);
    }

    /** getTranslationKey */
    public String method_5567() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        return id == null ? "effect.unregistered" : "effect." + id.method_12836() + "." + id.method_12832();
    }

    /** getName */
    public class_2561 method_5560() {
        return class_2561.method_43471(method_5567());
    }
}
