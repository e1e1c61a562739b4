// Stand-in for Fabric API's KeyBindingHelper (fabric-key-binding-api-v1).
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    /** The binding already listens for its key from its constructor on; it is handed back as it is. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Fabric API also adds the binding to the game's controls list; this stub does not.
        return keyBinding;
    }
}
