// Stand-in for Minecraft's GameOptions (net.minecraft.client.option.GameOptions): only the options the mod reads.
package net.minecraft;

public class class_315 {
    private final class_7172<Integer> fov = new class_7172<>(70);

    /** getFov */
    public class_7172<Integer> method_41808() { return fov; }
}
