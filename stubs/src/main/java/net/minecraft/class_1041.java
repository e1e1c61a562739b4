// Stand-in for Minecraft's Window (net.minecraft.client.util.Window): a fixed size, no real window.
package net.minecraft;

public class class_1041 {
    /**
     * The scaled sizes below round down, while Minecraft rounds them up when the scale does not
     * divide evenly.
     */
    private final int framebufferWidth, framebufferHeight, scale;

    public class_1041(int framebufferWidth, int framebufferHeight, int scale) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scale = scale;
    }

    /** getFramebufferHeight */
    public int method_4506() { return framebufferHeight; }
    /** getScaledWidth */
    public int method_4486() { return framebufferWidth / scale; }
    /** getScaledHeight */
    public int method_4502() { return framebufferHeight / scale; }
}
