// Stand-in for Minecraft's EntityAttributeModifier (net.minecraft.entity.attribute.EntityAttributeModifier).
package net.minecraft;

import java.util.UUID;

public class class_1322 {
    private final UUID id;
    private final String name;
    private final double value;
    private final class_1323 operation;

    public class_1322(UUID id, String name, double value, class_1323 operation) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.operation = operation;
    }

    /** getId */
    public UUID method_6189() {
        return id;
    }

    /** getName */
    public String method_6185() {
        return name;
    }

    /** getValue */
    public double method_6186() {
        return value;
    }

    /** getOperation */
    public class_1323 method_6182() {
        return operation;
    }

    /** EntityAttributeModifier$Operation */
    public enum class_1323 {
        /** ADDITION */ field_6328,
        /** MULTIPLY_BASE */ field_6330,
        /** MULTIPLY_TOTAL */ field_6331
    }
}
