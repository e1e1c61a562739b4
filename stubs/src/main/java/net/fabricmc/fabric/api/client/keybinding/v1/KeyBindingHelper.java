// Stand-in for Fabric API's KeyBindingHelper (fabric-key-binding-api-v1).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> MOD_KEYS = new CopyOnWriteArrayList<>();

    /** Adds the binding to the game's key list; a second binding with the same name is refused. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 existing : MOD_KEYS) {
            if (existing.method_1431().equals(keyBinding.method_1431())) {
                throw new RuntimeException("Attempted to register two key bindings with equal ID: " + keyBinding.method_1431() + "!");
            }
        }
        MOD_KEYS.add(keyBinding);
        return keyBinding;
    }
}
