// Stand-in for Minecraft's EntityAttribute (net.minecraft.entity.attribute.EntityAttribute), with the clamping of ClampedEntityAttribute.
package net.minecraft;

public class class_1320 {
    /**
     * Every argument is dropped here, while the game keeps them and clamps values to min and max.
     */
    public class_1320(String translationKey, double fallback, double min, double max) {
    }
}
