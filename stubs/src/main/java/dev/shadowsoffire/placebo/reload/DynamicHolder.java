// Stand-in for Placebo's DynamicHolder (dev.shadowsoffire.placebo.reload.DynamicHolder): a live reference by id into a DynamicRegistry.
package dev.shadowsoffire.placebo.reload;

import net.minecraft.class_2960;

public final class DynamicHolder<T> {
    private final DynamicRegistry<?> registry;
    private final class_2960 id;

    DynamicHolder(DynamicRegistry<?> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    public class_2960 getId() { return id; }

    public boolean isBound() { return registry.getValue(id) != null; }

    @SuppressWarnings("unchecked")
    public T get() {
        Object value = registry.getValue(id);
        if (value == null) throw new NullPointerException("Unbound holder " + id);
        return (T) value;
    }

    @Override
    public String toString() { return "DynamicHolder[" + id + "]"; }
}
