// Stand-in for Weapon Leveling's LevelingLogic (net.weaponleveling.util.LevelingLogic): adds progress to a weapon.
package net.weaponleveling.util;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.weaponleveling.api.LevelingAPI;

public final class LevelingLogic {
    /** Adds the progress as it is; the mod's @Overwrite replaces this with its capped level-up. */
    public static void updateProgressItem(class_1309 attacker, class_1799 itemStackIn, int levelIn) {
        LevelingAPI.updateLevelProgress(itemStackIn, LevelingAPI.getLevelProgress(itemStackIn) + levelIn);
    }
}
