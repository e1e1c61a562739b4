// Stand-in for Minecraft's SpawnReason (net.minecraft.entity.SpawnReason).
package net.minecraft;

/**
 * Only four of Minecraft's spawn reasons exist here.
 */
public enum class_3730 {
    /** NATURAL */ field_16459,
    /** COMMAND */ field_16462,
    /** CONVERSION */ field_16468,
    /** MOB_SUMMONED */ field_16471
}
