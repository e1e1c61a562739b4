// Stand-in for Minecraft's PersistentStateManager (net.minecraft.world.PersistentStateManager): saved data under <world>/data/<id>.dat.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Map<String, class_18> loadedStates = new LinkedHashMap<>();
    private final File directory;

    public class_26(File directory) {
        this.directory = directory;
    }

    private File getFile(String id) { return new File(directory, id + ".dat"); }

    public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) {
        T state = method_20786(readFunction, id);
        if (state == null) {
            state = supplier.get();
            method_123(id, state);
        }
        return state;
    }

    /** get: the loaded state, or the one read from its file, or null. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_20786(Function<class_2487, T> readFunction, String id) {
        class_18 state = loadedStates.get(id);
        if (state == null && !loadedStates.containsKey(id)) {
            File file = getFile(id);
            if (file.exists()) {
                try {
                    state = readFunction.apply(class_2507.method_10633(file).method_10562("data"));
                    // Only a successful read is cached, while Minecraft's PersistentStateManager
                    // also caches a missing or unreadable file as null, so its later calls skip
                    // the disk.
                    loadedStates.put(id, state);
                } catch (IOException exception) {
                    System.err.println("Error loading saved data: " + id + ": " + exception);
                }
            }
        }
        return (T) state;
    }

    /** set */
    public void method_123(String id, class_18 state) { loadedStates.put(id, state); }

    /** save */
    public void method_125() {
        loadedStates.forEach((id, state) -> {
            if (state != null) {
                state.method_17919(getFile(id));
            }
        });
    }
}
