// Stand-in for Minecraft's Enchantment (net.minecraft.enchantment.Enchantment), with the game's default powers and flags.
package net.minecraft;

public class class_1887 {
    /**
     * Rarity, target and slots are dropped; the game's Enchantment keeps them for weight and item
     * checks.
     */
    protected class_1887(class_1888 rarity, class_1886 target, class_1304[] slotTypes) {
    }

    /** getMinLevel */
    public int method_8187() {
        return 1;
    }

    /** getMaxLevel */
    public int method_8183() {
        return 1;
    }

    /** getMinPower */
    public int method_8182(int level) {
        return 1 + level * 10;
    }

    /** getMaxPower */
    public int method_20742(int level) {
        return method_8182(level) + 5;
    }

    /** isTreasure */
    public boolean method_8193() {
        return false;
    }

    /** isCursed */
    public boolean method_8195() {
        return false;
    }

    /** isAvailableForEnchantedBookOffer */
    public boolean method_25949() {
        return true;
    }

    /** isAvailableForRandomSelection */
    public boolean method_25950() {
        return true;
    }

    /** getTranslationKey */
    public String method_8184() {
        class_2960 id = class_7923.field_41176.method_10221(this);
        return "enchantment." + id.method_12836() + "." + id.method_12832();
    }

    /** getName: red for curses, gray otherwise; the level is shown unless both it and the maximum are 1. */
    public class_2561 method_8179(int level) {
        class_5250 name = class_2561.method_43471(method_8184()).method_27692(method_8195() ? class_124.field_1061 : class_124.field_1080);
        if (level != 1 || method_8183() != 1) {
            name.method_10852(class_2561.method_43470(" ")).method_10852(class_2561.method_43471("enchantment.level." + level));
        }
        return name;
    }

    /** Enchantment$Rarity */
    public enum class_1888 {
        /** COMMON */ field_9087(10),
        /** UNCOMMON */ field_9090(5),
        /** RARE */ field_9088(2),
        /** VERY_RARE */ field_9091(1);

        class_1888(int weight) {
        }
    }
}
