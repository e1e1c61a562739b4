// Stand-in for Minecraft's VillagerData (net.minecraft.village.VillagerData): profession and level 1..5.
package net.minecraft;

/**
 * No villager type is kept, unlike Minecraft, so toNbt writes only the profession and the level.
 */
public final class class_3850 {
    private final class_3852 profession;
    private final int level;

    public class_3850(class_3852 profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public class_3852 method_16924() { return profession; }
    public int method_16925() { return level; }
    /** withLevel */
    public class_3850 method_16920(int level) { return new class_3850(profession, level); }

    /** getUpperLevelExperience */
    public static int method_19196(int level) { return level >= 1 && level < 5 ? new int[] {0, 10, 70, 150, 250}[level] : 0; }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("profession", "minecraft:" + profession.comp_818());
        nbt.method_10569("level", level);
        return nbt;
    }

    public static class_3850 fromNbt(class_2487 nbt) {
        String id = nbt.method_10558("profession");
        return new class_3850(class_3852.byId(id.substring(id.indexOf(':') + 1)), nbt.method_10545("level") ? nbt.method_10550("level") : 1);
    }
}
