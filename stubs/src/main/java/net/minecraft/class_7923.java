// Stand-in for Minecraft's Registries (net.minecraft.registry.Registries): the static registries this code uses.
package net.minecraft;

public final class class_7923 {
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_7922<>(new class_2960("item"), new class_2960("air"));
    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = new class_7922<>(new class_2960("block"), new class_2960("air"));
    /** ENTITY_TYPE */
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(new class_2960("entity_type"), new class_2960("pig"));
    /** ENCHANTMENT */
    public static final class_2378<class_1887> field_41176 = new class_2378<>(new class_2960("enchantment"));
    /** STATUS_EFFECT */
    public static final class_2378<class_1291> field_41174 = new class_2378<>(new class_2960("mob_effect"));
    /** ITEM_GROUP */
    public static final class_2378<class_1761> field_44687 = new class_2378<>(new class_2960("creative_mode_tab"));
    /** RECIPE_SERIALIZER */
    public static final class_2378<class_1865<?>> field_41189 = new class_2378<>(new class_2960("recipe_serializer"));

    static {
        // Bootstrap: the vanilla entries register themselves when their holders load. Plain reads,
        // since a holder may be the class whose initialisation started this one.
        Object[] holders = {class_2246.field_10124, class_1299.field_6097, class_1802.field_8162, class_1294.field_5924,
            class_7706.field_41060, class_1865.field_9031};
    }
}
