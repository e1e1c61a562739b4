// Stand-in for Minecraft's MemoryModuleType (net.minecraft.entity.ai.brain.MemoryModuleType).
package net.minecraft;

/**
 * Only two memory types exist here, each named by a plain string.
 */
public class class_4140<U> {
    /** ATTACK_TARGET */
    public static final class_4140<class_1309> field_22355 = new class_4140<>("attack_target");
    /** ROAR_TARGET */
    public static final class_4140<class_1309> field_38108 = new class_4140<>("roar_target");

    private final String name;

    public class_4140(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
