// Stand-in for Minecraft's EnchantmentHelper (net.minecraft.enchantment.EnchantmentHelper).
package net.minecraft;

public final class class_1890 {
    /** getLevel: the level under the stack's "Enchantments", clamped to 0..255. */
    public static int method_8225(class_1887 enchantment, class_1799 stack) {
        if (stack.method_7960()) {
            return 0;
        }
        class_2960 id = class_7923.field_41176.method_10221(enchantment);
        class_2499 list = stack.method_7921();
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            if (id != null && id.equals(class_2960.method_12829(entry.method_10558("id")))) {
                return Math.max(0, Math.min(255, entry.method_10550("lvl")));
            }
        }
        return 0;
    }

    /** getPossibleEntries for a book on the table (the stand-ins have no armor or weapon items): each enchantment open to random selection, at the highest level whose power range holds the power. */
    public static java.util.List<class_1889> method_8230(int power, class_1799 stack, boolean treasureAllowed) {
        java.util.List<class_1889> entries = new java.util.ArrayList<>();
        for (class_2960 id : stack.method_31574(class_1802.field_8529) ? class_7923.field_41176.method_10235() : java.util.Set.<class_2960>of()) {
            class_1887 enchantment = class_7923.field_41176.method_10223(id);
            if (enchantment.method_8193() && !treasureAllowed || !enchantment.method_25950()) {
                continue;
            }
            for (int level = enchantment.method_8183(); level >= enchantment.method_8187(); level--) {
                if (power >= enchantment.method_8182(level) && power <= enchantment.method_20742(level)) {
                    entries.add(new class_1889(enchantment, level));
                    break;
                }
            }
        }
        return entries;
    }
}
