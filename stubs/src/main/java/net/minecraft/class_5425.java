// Stand-in for Minecraft's ServerWorldAccess (net.minecraft.world.ServerWorldAccess).
package net.minecraft;

public interface class_5425 {
    /** toServerWorld */
    class_3218 method_8410();
}
