// Stand-in for Minecraft's PersistentState (net.minecraft.world.PersistentState): saved data written when dirty.
package net.minecraft;

import java.io.File;
import java.io.IOException;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt);

    public void method_80() { method_78(true); }
    /** setDirty */
    public void method_78(boolean dirty) { this.dirty = dirty; }

    /** save: {"data": ..., "DataVersion": 3465} to the file, when dirty. */
    public void method_17919(File file) {
        if (!dirty) {
            return;
        }
        class_2487 root = new class_2487();
        root.method_10566("data", method_75(new class_2487()));
        // Fixed data version; the game writes its own current one.
        root.method_10569("DataVersion", 3465);
        try {
            file.getParentFile().mkdirs();
            class_2507.method_10634(root, file);
        } catch (IOException exception) {
            System.err.println("Could not save data " + file + ": " + exception);
        }
        method_78(false);
    }
}
