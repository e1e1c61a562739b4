// Stand-in for Weapon Leveling's ModUtils (net.weaponleveling.util.ModUtils): per-item limits.
package net.weaponleveling.util;

import net.minecraft.class_1799;

public final class ModUtils {
    /** The highest level any item reaches. */
    public static final int MAX_LEVEL = 1000;

    public static int getMaxLevel(class_1799 stack) { return MAX_LEVEL; }
}
