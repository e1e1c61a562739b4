// Stand-in for Minecraft's TextFieldWidget (net.minecraft.client.gui.widget.TextFieldWidget): edits its text at the end.
package net.minecraft;

import java.util.function.Consumer;

/**
 * Holds the text and its length limit, which is 32 by default, and calls the changed listener only
 * when the text really changes.
 */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) setTextAndNotify(text.substring(0, maxLength));
    }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    /** getText */
    public String method_1882() { return text; }

    /** write: appends what still fits. */
    public void method_1867(String typed) {
        String fitting = typed.substring(0, Math.min(typed.length(), Math.max(0, maxLength - text.length())));
        if (!fitting.isEmpty()) setTextAndNotify(text + fitting);
    }

    /** tick (the caret blink) */
    public void method_1865() {
    }

    private void setTextAndNotify(String newText) {
        if (newText.equals(text)) return;
        text = newText;
        if (changedListener != null) changedListener.accept(newText);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Unlike Minecraft, which refuses the section sign as well, this stub accepts every
        // character from space upward except 127.
        if (!method_25370() || !field_22763 || !field_22764 || chr < ' ' || chr == 127) return false;
        method_1867(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Backspace removes the last character.
        if (!method_25370() || !field_22763 || keyCode != 259) return false;
        if (!text.isEmpty()) setTextAndNotify(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean over = button == 0 && method_25405(mouseX, mouseY);
        method_25365(over);
        return over;
    }
}
