package dev.cydaro.rebalance.compat.weaponleveling;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.weaponleveling.api.LevelingAPI;
import net.weaponleveling.api.event.ItemLevelUpdateEvent;
import net.weaponleveling.util.ModUtils;

/**
 * Weapon Leveling's progress update with the world-rank cap added: the same events fire and the
 * same NBT is written, but while weapon_leveling_caps is on an item stops at the cap of the current
 * rank, with no progress kept at the cap.
 */
public final class CappedLevelingLogic {
    private CappedLevelingLogic() {
    }

    public static void updateProgressItem(class_1309 attacker, class_1799 stack, int amount) {
        // These checks come before the PRE event, so listeners only ever see levelable items here.
        if (attacker.method_37908().field_9236 || !LevelingAPI.isLevelableItem(stack)) {
            return;
        }
        // A listener returning true cancels the gain.
        if (ItemLevelUpdateEvent.PRE.invoker().pre(attacker, stack, amount).isTrue()) {
            return;
        }
        final MinecraftServer server = attacker.method_5682();
        // With the cap off or no server, Integer.MAX_VALUE leaves only the item's own maximum in
        // force.
        final int worldCap = WeaponLevelCapRuntime.enabled() && server != null
                ? WeaponLevelCapRuntime.configuredWorldCap(server) : Integer.MAX_VALUE;
        // The lower of the item's own maximum and the world cap bounds the level-up loop.
        final int levelLimit = Math.min(ModUtils.getMaxLevel(stack), worldCap);

        int level = LevelingAPI.getLevel(stack);
        long progress = LevelingAPI.getLevelProgress(stack) + amount;
        // At the item's own maximum, or at the world cap, nothing is gained or written.
        if (level >= levelLimit) {
            // The PRE event has already fired even when nothing is gained.
            return;
        }
        long maxProgress = LevelingAPI.getMaxProgress(level, stack);
        // A LEVEL_UP listener returning false blocks leveling, but the added progress is still
        // written below, even past maxProgress.
        if (progress >= maxProgress
                && !ItemLevelUpdateEvent.LEVEL_UP.invoker().levelUp(attacker, stack, level, progress, maxProgress).isFalse()) {
            // Example: level 2, limit 3, progress 250, 100 needed at level 2: level 3 with 150
            // left; the limit then stops the loop and progress is reset to 0.
            while (progress >= maxProgress && level < levelLimit) {
                progress -= maxProgress;
                level++;
                maxProgress = LevelingAPI.getMaxProgress(level, stack);
            }
            // Progress is not banked at the cap, since the clamp counts any progress there as over
            // the cap.
            if (level >= levelLimit) {
                progress = 0L;
            }
            // One notification per call, naming the final level even when several levels were
            // gained.
            if (!ItemLevelUpdateEvent.SEND_NOTIFICATION.invoker().send(attacker, stack, level, progress, maxProgress).isFalse()
                    && attacker instanceof class_1657 player) {
                player.method_7353(class_2561.method_43470(
                        class_7923.field_41178.method_10221(stack.method_7909()) + " reached level " + level + "."), true);
            }
        }
        // Written on every gain, not only on level-up, so ordinary progress is stored too.
        LevelingAPI.updateLevel(stack, level);
        LevelingAPI.updateLevelProgress(stack, progress);
    }
}
