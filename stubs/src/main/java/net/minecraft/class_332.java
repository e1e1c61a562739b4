// Stand-in for Minecraft's DrawContext (net.minecraft.client.gui.DrawContext): drawing does nothing.
package net.minecraft;

public class class_332 {
    /** drawCenteredTextWithShadow */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
    }
}
