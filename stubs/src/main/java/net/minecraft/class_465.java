// Stand-in for Minecraft's HandledScreen (net.minecraft.client.gui.screen.ingame.HandledScreen): a screen over a screen handler.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    /** handler */
    protected final T field_2797;
    /** backgroundWidth */
    protected int field_2792 = 176;
    /** backgroundHeight */
    protected int field_2779 = 166;
    /** x */
    protected int field_2776;
    /** y */
    protected int field_2800;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    /** getScreenHandler */
    public T method_17577() { return field_2797; }

    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    /** removed: the handler is closed for the client's player. */
    @Override
    public void method_25432() {
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_2797.method_7595(field_22787.field_1724);
        }
    }

    @Override
    public boolean method_25421() { return false; }
}
