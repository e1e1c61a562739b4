// Stand-in for Minecraft's LootContext (net.minecraft.loot.context.LootContext): the world and the random a loot table rolls with.
package net.minecraft;

public class class_47 {
    private final class_3218 world;
    private final class_5819 random;

    public class_47(class_3218 world, class_5819 random) {
        this.world = world;
        this.random = random;
    }

    /** getWorld */
    public class_3218 method_299() { return world; }

    /** getRandom */
    public class_5819 method_294() { return random; }
}
