// Stand-in for Minecraft's StatusEffect (net.minecraft.entity.effect.StatusEffect).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1291 {
    private final class_4081 category;
    private final Map<class_1320, class_1322> modifiers = new LinkedHashMap<>();

    /**
     * The color argument is dropped, while Minecraft keeps it for getColor.
     */
    protected class_1291(class_4081 category, int color) {
        this.category = category;
    }

    /** getCategory */
    public class_4081 method_18792() {
        return category;
    }

    /** addAttributeModifier */
    public class_1291 method_5566(class_1320 attribute, String uuid, double amount, class_1322.class_1323 operation) {
        modifiers.put(attribute, new class_1322(UUID.fromString(uuid), method_5567(), amount, operation));
        return this;
    }

    /** getTranslationKey */
    public String method_5567() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        return id == null ? "effect.unregistered" : "effect." + id.method_12836() + "." + id.method_12832();
    }
}
