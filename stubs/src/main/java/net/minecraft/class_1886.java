// Stand-in for Minecraft's EnchantmentTarget (net.minecraft.enchantment.EnchantmentTarget).
package net.minecraft;

public enum class_1886 {
    /** ARMOR */ field_9068,
    /** WEAPON */ field_9074
}
