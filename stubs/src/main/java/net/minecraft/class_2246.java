// Stand-in for Minecraft's Blocks (net.minecraft.block.Blocks): a few vanilla blocks, registered by id.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(true));
    public static final class_2248 field_10340 = register("stone", new class_2248());
    public static final class_2248 field_10566 = register("dirt", new class_2248());
    public static final class_2248 field_10219 = register("grass_block", new class_2248());
    public static final class_2248 field_9987 = register("bedrock", new class_2248());
    public static final class_2248 field_10442 = register("diamond_ore", new class_2248());

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960("minecraft", id), block);
    }
}
