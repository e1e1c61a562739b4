// Stand-in for Minecraft's EntityAttributeModifier (net.minecraft.entity.attribute.EntityAttributeModifier).
package net.minecraft;

import java.util.UUID;

public class class_1322 {
    /**
     * All arguments are dropped here, unlike the game.
     */
    public class_1322(UUID id, String name, double value, class_1323 operation) {
    }

    /** EntityAttributeModifier$Operation */
    public enum class_1323 {
        /** ADDITION */ field_6328,
        /** MULTIPLY_BASE */ field_6330,
        /** MULTIPLY_TOTAL */ field_6331
    }
}
