// Stand-in for Minecraft's BufferRenderer (net.minecraft.client.render.BufferRenderer): drawing does nothing.
package net.minecraft;

public final class class_286 {
    private class_286() {}

    /** drawWithGlobalProgram */
    public static void method_43433(class_287.class_7433 buffer) {
    }
}
