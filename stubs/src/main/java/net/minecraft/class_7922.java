// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.registry.DefaultedRegistry): unknown ids and entries fall back to a default.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(class_2960 registryId, class_2960 defaultId) {
        super(registryId);
        this.defaultId = defaultId;
    }

    @Override
    public synchronized class_2960 method_10221(T entry) {
        class_2960 id = super.method_10221(entry);
        return id != null ? id : defaultId;
    }

    @Override
    public synchronized T method_10223(class_2960 id) {
        T entry = super.method_10223(id);
        return entry != null ? entry : super.method_10223(defaultId);
    }
}
