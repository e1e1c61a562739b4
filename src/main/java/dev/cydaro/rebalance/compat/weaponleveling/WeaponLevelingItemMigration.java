/*
 * Caps the level and level progress stored in an item's tag and records the item's pre-clamp state
 * in a nested backup compound under the addon's own key. clamp decides whether a stack is over the
 * cap, calls preserveBackup to merge its state into that backup, then rewrites level and progress
 * in place on the stack's own tag, while backup reads the record back for display. The keys are
 * public so other code reads and writes the same fields.
 */
package dev.cydaro.rebalance.compat.weaponleveling;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

/** Clamps stored weapon levels to a cap, keeping a backup of the highest pre-clamp state. */
public final class WeaponLevelingItemMigration {
    public static final String LEVEL_KEY = "level";
    public static final String PROGRESS_KEY = "levelprogress";
    public static final String ADDON_DATA_KEY = "cydaro_rebalance";
    public static final String BACKUP_KEY = "weapon_leveling_backup";

    private static final int BACKUP_SCHEMA_VERSION = 1;

    private WeaponLevelingItemMigration() {}

    /**
     * Mutates the tag the stack already holds, so the caller's stack changes in place; a stack
     * with no tag is left untagged and reported unchanged.
     */
    public static ClampResult clamp(class_1799 stack, int effectiveCap, int worldRankLevel) {
        class_2487 root = stack.method_7969();
        if (root == null) return ClampResult.unchanged(effectiveCap);

        int formerLevel = root.method_10550(LEVEL_KEY);
        long formerProgress = root.method_10537(PROGRESS_KEY);
        // With a cap of 10: level 12 progress 40 becomes level 10 progress 0 and returns changed
        // with 12 and 40; level 10 progress 0 is left alone; level 10 progress 40 still counts as
        // over the cap and loses its progress.
        if (formerLevel < effectiveCap || (formerLevel == effectiveCap && formerProgress == 0L)) {
            return ClampResult.unchanged(effectiveCap);
        }

        // Keep only the highest pre-clamp state, so repeated clamps never erase it.
        preserveBackup(root, formerLevel, formerProgress, effectiveCap, worldRankLevel);
        root.method_10569(LEVEL_KEY, effectiveCap);
        root.method_10544(PROGRESS_KEY, 0L);
        return new ClampResult(true, formerLevel, formerProgress, effectiveCap);
    }

    /**
     * Returns null unless both the addon compound and the backup compound inside it exist; any
     * field missing from the backup reads as zero.
     */
    public static BackupState backup(class_1799 stack) {
        class_2487 root = stack.method_7969();
        // 10 is the compound tag type
        if (root == null || !root.method_10573(ADDON_DATA_KEY, 10)) return null;
        class_2487 addonData = root.method_10562(ADDON_DATA_KEY);
        if (!addonData.method_10573(BACKUP_KEY, 10)) return null;
        class_2487 backup = addonData.method_10562(BACKUP_KEY);
        return new BackupState(
            backup.method_10550("former_level"),
            backup.method_10537("former_level_progress"),
            backup.method_10550("clamped_to"),
            backup.method_10550("world_rank")
        );
    }

    private static void preserveBackup(class_2487 root, int formerLevel, long formerProgress,
                                       int effectiveCap, int worldRankLevel) {
        class_2487 addonData = root.method_10573(ADDON_DATA_KEY, 10)
            ? root.method_10562(ADDON_DATA_KEY)
            : new class_2487();
        class_2487 backup = addonData.method_10573(BACKUP_KEY, 10)
            ? addonData.method_10562(BACKUP_KEY)
            : new class_2487();

        // The former state is replaced only when none is stored yet, the new level is higher, or
        // the levels tie and progress is higher. Example: a stored level 15 survives a later clamp
        // from level 12.
        int previousLevel = backup.method_10550("former_level");
        long previousProgress = backup.method_10537("former_level_progress");
        // 99 matches any numeric tag type
        if (!backup.method_10573("former_level", 99)
            || formerLevel > previousLevel
            || (formerLevel == previousLevel && formerProgress > previousProgress)) {
            backup.method_10569("former_level", formerLevel);
            backup.method_10544("former_level_progress", formerProgress);
        }

        // These fields describe the latest clamp and are overwritten on every call, even when the
        // former level and progress are kept.
        backup.method_10569("schema_version", BACKUP_SCHEMA_VERSION);
        backup.method_10569("clamped_to", effectiveCap);
        backup.method_10569("world_rank", worldRankLevel);
        backup.method_10544("last_clamped_at", System.currentTimeMillis());
        // Writing both compounds back attaches them to the root when they were created fresh
        // above.
        addonData.method_10566(BACKUP_KEY, backup);
        root.method_10566(ADDON_DATA_KEY, addonData);
    }

    public record ClampResult(boolean changed, int formerLevel, long formerProgress, int effectiveCap) {
        /**
         * An unchanged result reports the cap as the former level with zero progress, not the
         * values stored on the item.
         */
        private static ClampResult unchanged(int effectiveCap) {
            return new ClampResult(false, effectiveCap, 0L, effectiveCap);
        }
    }

    public record BackupState(int formerLevel, long formerProgress, int clampedTo, int worldRankLevel) {}
}
