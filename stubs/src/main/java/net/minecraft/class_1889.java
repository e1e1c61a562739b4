// Stand-in for Minecraft's EnchantmentLevelEntry (net.minecraft.enchantment.EnchantmentLevelEntry).
package net.minecraft;

/**
 * Carries no weight, unlike Minecraft's weighted entry.
 */
public class class_1889 {
    /** enchantment */
    public final class_1887 field_9300;
    /** level */
    public final int field_9299;

    public class_1889(class_1887 enchantment, int level) {
        this.field_9300 = enchantment;
        this.field_9299 = level;
    }
}
