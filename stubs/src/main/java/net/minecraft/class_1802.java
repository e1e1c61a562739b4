// Stand-in for Minecraft's Items (net.minecraft.item.Items): the vanilla items this code names.
package net.minecraft;

/**
 * Only air, emerald, book and enchanted book are registered, unlike Minecraft's Items.
 */
public final class class_1802 {
    /** AIR */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    /** EMERALD */
    public static final class_1792 field_8687 = register("emerald", new class_1792(new class_1792.class_1793()));
    /** BOOK */
    public static final class_1792 field_8529 = register("book", new class_1792(new class_1792.class_1793()));
    /** ENCHANTED_BOOK */
    public static final class_1792 field_8598 = register("enchanted_book",
            new class_1772(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907)));

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(id), item);
    }
}
