// Stand-in for Minecraft's ItemGroups (net.minecraft.item.ItemGroups): the vanilla creative tabs this code names.
package net.minecraft;

public final class class_7706 {
    /** TOOLS */
    public static final class_5321<class_1761> field_41060 = register("tools", "itemGroup.tools");

    private static class_5321<class_1761> register(String id, String translationKey) {
        class_2378.method_10230(class_7923.field_44687, new class_2960(id), new class_1761(class_2561.method_43471(translationKey)));
        return class_5321.method_29179(class_7923.field_44687.method_30517(), new class_2960(id));
    }
}
