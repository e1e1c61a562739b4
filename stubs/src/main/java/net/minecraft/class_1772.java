// Stand-in for Minecraft's EnchantedBookItem (net.minecraft.item.EnchantedBookItem): enchantments kept under "StoredEnchantments".
package net.minecraft;

public class class_1772 extends class_1792 {
    public class_1772(class_1792.class_1793 settings) {
        super(settings);
    }

    /** getEnchantmentNbt */
    public static class_2499 method_7806(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        return nbt != null ? nbt.method_10554("StoredEnchantments", class_2520.COMPOUND) : new class_2499();
    }

    /** addEnchantment: raises an existing entry's level, or appends a new entry. */
    public static void method_7807(class_1799 stack, class_1889 entry) {
        class_2499 list = method_7806(stack);
        class_2960 id = class_7923.field_41176.method_10221(entry.field_9300);
        for (int i = 0; i < list.size(); i++) {
            class_2487 existing = list.method_10602(i);
            if (id != null && id.equals(class_2960.method_12829(existing.method_10558("id")))) {
                if (existing.method_10550("lvl") < entry.field_9299) {
                    existing.method_10575("lvl", (short) entry.field_9299);
                }
                stack.method_7948().method_10566("StoredEnchantments", list);
                return;
            }
        }
        class_2487 added = new class_2487();
        added.method_10582("id", String.valueOf(id));
        added.method_10575("lvl", (short) entry.field_9299);
        list.add(added);
        stack.method_7948().method_10566("StoredEnchantments", list);
    }
}
