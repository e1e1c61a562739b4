// Stand-in for Minecraft's MobVisibilityCache (net.minecraft.entity.mob.MobVisibilityCache): same world, alive, within 128 blocks.
package net.minecraft;

public class class_1413 {
    private final class_1308 owner;

    public class_1413(class_1308 owner) { this.owner = owner; }

    public boolean method_6369(class_1297 entity) {
        // This has no line-of-sight raycast, unlike the game's check.
        return entity.method_37908() == owner.method_37908() && entity.method_5805() && owner.method_5858(entity) <= 128.0 * 128.0;
    }
}
