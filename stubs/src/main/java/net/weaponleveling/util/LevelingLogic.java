// Stand-in for Weapon Leveling's LevelingLogic (net.weaponleveling.util.LevelingLogic): adds progress to a weapon and levels it up.
package net.weaponleveling.util;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.weaponleveling.api.LevelingAPI;
import net.weaponleveling.api.event.ItemLevelUpdateEvent;

public final class LevelingLogic {
    public static void updateProgressItem(class_1309 attacker, class_1799 itemStackIn, int levelIn) {
        if (attacker.method_37908().field_9236 || !LevelingAPI.isLevelableItem(itemStackIn)) return;
        if (ItemLevelUpdateEvent.PRE.invoker().pre(attacker, itemStackIn, levelIn).isTrue()) return;
        int level = LevelingAPI.getLevel(itemStackIn);
        if (level >= ModUtils.getMaxLevel(itemStackIn)) return;
        long progress = LevelingAPI.getLevelProgress(itemStackIn) + levelIn;
        long maxProgress = LevelingAPI.getMaxProgress(level, itemStackIn);
        if (progress >= maxProgress && !ItemLevelUpdateEvent.LEVEL_UP.invoker().levelUp(attacker, itemStackIn, level, progress, maxProgress).isFalse()) {
            while (progress >= maxProgress && level < ModUtils.getMaxLevel(itemStackIn)) {
                progress -= maxProgress;
                level++;
                maxProgress = LevelingAPI.getMaxProgress(level, itemStackIn);
            }
            if (level >= ModUtils.getMaxLevel(itemStackIn)) progress = 0L;
            if (!ItemLevelUpdateEvent.SEND_NOTIFICATION.invoker().send(attacker, itemStackIn, level, progress, maxProgress).isFalse()
                    && attacker instanceof class_1657 player) {
                player.method_7353(class_2561.method_43470("Your weapon reached level " + level + "!"), true);
            }
        }
        LevelingAPI.updateLevel(itemStackIn, level);
        LevelingAPI.updateLevelProgress(itemStackIn, progress);
    }
}
