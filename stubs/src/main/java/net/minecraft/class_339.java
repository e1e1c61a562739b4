// Stand-in for Minecraft's ClickableWidget (net.minecraft.client.gui.widget.ClickableWidget): position, size, text, focus, visibility.
package net.minecraft;

/**
 * Keeps position, size, text and focus, and a left click inside the bounds of an active, visible
 * widget leads to onClick.
 */
public abstract class class_339 implements class_364, class_4068 {
    private int x, y;
    protected int width, height;
    private class_2561 message;
    private boolean focused;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX */
    public int method_46426() { return x; }
    /** getY */
    public int method_46427() { return y; }
    /** getMessage */
    public class_2561 method_25369() { return message; }
    /** setMessage */
    public void method_25355(class_2561 message) { this.message = message; }

    /**
     * Draws nothing in this stub, while Minecraft's widget renders itself here.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {
    }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }
}
