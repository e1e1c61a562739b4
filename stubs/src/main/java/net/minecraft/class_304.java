// Stand-in for Minecraft's KeyBinding (net.minecraft.client.option.KeyBinding): counts presses of its key.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_304 {
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDINGS = new ConcurrentHashMap<>();
    private final class_3675.class_306 boundKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.boundKey = type.method_1447(code);
        KEY_TO_BINDINGS.put(boundKey, this);
    }

    /** onKeyPressed: a press of the key counts once for its binding. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) binding.timesPressed++;
    }

    /** wasPressed: consumes one counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
