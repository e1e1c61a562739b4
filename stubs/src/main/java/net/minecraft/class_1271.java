// Stand-in for Minecraft's TypedActionResult (net.minecraft.util.TypedActionResult): an ActionResult with a value.
package net.minecraft;

public class class_1271<T> {
    private final class_1269 result;

    public class_1271(class_1269 result, T value) {
        // The value is dropped, while Minecraft's keeps it for getValue.
        this.result = result;
    }

    /** pass */
    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }

    /** fail */
    public static <T> class_1271<T> method_22431(T value) {
        return new class_1271<>(class_1269.field_5814, value);
    }

    /** getResult */
    public class_1269 method_5467() {
        return result;
    }
}
