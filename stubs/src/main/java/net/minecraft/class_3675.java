// Stand-in for Minecraft's InputUtil (net.minecraft.client.util.InputUtil): key types and keys.
package net.minecraft;

public final class class_3675 {
    /** InputUtil$Type */
    public enum class_307 {
        /** KEYSYM */ field_1668,
        /** SCANCODE */ field_1671,
        /** MOUSE */ field_1672;

        /** createFromCode */
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    /** InputUtil$Key */
    public record class_306(class_307 type, int code) {
    }
}
