// Stand-in for Weapon Leveling's LevelingAPI (net.weaponleveling.api.LevelingAPI): item levels and progress kept in NBT "level"/"levelprogress".
package net.weaponleveling.api;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7923;
import net.weaponleveling.util.ModUtils;

public final class LevelingAPI {
    public static final String LEVEL = "level";
    public static final String PROGRESS = "levelprogress";
    private static final List<String> LEVELABLE_SUFFIXES = List.of("_sword", "_axe", "bow", "crossbow", "trident");

    /** Weapons: swords, axes, bows, crossbows and tridents, judged by item id. */
    public static boolean isLevelableItem(class_1799 stack) {
        if (stack.method_7960()) return false;
        String id = String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()));
        return LEVELABLE_SUFFIXES.stream().anyMatch(id::endsWith);
    }

    public static int getLevel(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? 0 : nbt.method_10550(LEVEL);
    }

    public static long getLevelProgress(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt == null ? 0L : nbt.method_10537(PROGRESS);
    }

    public static void updateLevel(class_1799 stack, int level) {
        stack.method_7948().method_10569(LEVEL, Math.max(0, Math.min(ModUtils.getMaxLevel(stack), level)));
    }

    public static void updateLevelProgress(class_1799 stack, long progress) {
        stack.method_7948().method_10544(PROGRESS, Math.max(0L, progress));
    }

    /** Progress needed to go from this level to the next. */
    public static long getMaxProgress(int level, class_1799 stack) { return 100L + 50L * level; }
}
