// Stand-in for Minecraft's Formatting (net.minecraft.util.Formatting).
package net.minecraft;

public enum class_124 {
    /** GOLD */ field_1065('6'),
    /** GRAY */ field_1080('7'),
    /** DARK_GRAY */ field_1063('8'),
    /** AQUA */ field_1075('b'),
    /** RED */ field_1061('c'),
    /** LIGHT_PURPLE */ field_1076('d'),
    /** YELLOW */ field_1054('e'),
    /** WHITE */ field_1068('f'),
    /** DARK_RED */ field_1079('4');

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
