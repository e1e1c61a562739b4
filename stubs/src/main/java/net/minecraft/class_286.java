// Stand-in for Minecraft's BufferRenderer (net.minecraft.client.render.BufferRenderer): drawing only keeps the last buffer drawn.
package net.minecraft;

public final class class_286 {
    /** The buffer of the last draw call (its mode and vertex count), so a test can see what a frame drew. */
    public static volatile class_287.class_7433 lastDrawn;

    /** drawWithGlobalProgram */
    public static void method_43433(class_287.class_7433 buffer) {
        lastDrawn = buffer;
    }
}
