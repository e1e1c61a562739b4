// Stand-in for Minecraft's Text (net.minecraft.text.Text).
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {
    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    /** translatable */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** translatable */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** getString (unmapped: it implements Brigadier's Message) */
    @Override
    String getString();
}
