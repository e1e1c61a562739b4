// Stand-in for Fabric API's TriState (net.fabricmc.fabric.api.util.TriState).
package net.fabricmc.fabric.api.util;

public enum TriState {
    FALSE,
    DEFAULT,
    TRUE;

    public static TriState of(boolean value) {
        return value ? TRUE : FALSE;
    }

    public boolean get() {
        return this == TRUE;
    }

    public boolean orElse(boolean value) {
        return this == DEFAULT ? value : this == TRUE;
    }
}
