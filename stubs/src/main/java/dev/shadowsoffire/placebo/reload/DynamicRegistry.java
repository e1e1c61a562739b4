// Stand-in for Placebo's DynamicRegistry (dev.shadowsoffire.placebo.reload.DynamicRegistry): objects read from data-pack JSON under data/<ns>/<folder>/.
package dev.shadowsoffire.placebo.reload;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.fabric.impl.resource.DataPackLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DynamicRegistry<V> implements SimpleSynchronousResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("Placebo");
    private final String folder;
    private final class_2960 fabricId;
    private volatile Map<class_2960, V> values = Map.of();
    private volatile Map<V, class_2960> keys = Map.of();
    private final Map<class_2960, DynamicHolder<?>> holders = new ConcurrentHashMap<>();

    protected DynamicRegistry(String namespace, String folder) {
        this.folder = folder;
        this.fabricId = new class_2960(namespace, folder);
    }

    /** Builds one object from its JSON document; throws on bad content. */
    protected abstract V read(class_2960 id, JsonObject json);

    /** Adds this registry to every server data-pack reload. */
    public void registerToBus() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(this);
    }

    @Override
    public class_2960 getFabricId() { return fabricId; }

    @Override
    public void method_14491(class_3300 manager) {
        Map<class_2960, V> loaded = new LinkedHashMap<>();
        DataPackLoader.forEachJson(manager, folder, LOGGER, (id, json) -> loaded.put(id, read(id, json)));
        setValues(loaded);
        LOGGER.info("Registered {} {}.", loaded.size(), folder);
    }

    protected void setValues(Map<class_2960, V> loaded) {
        Map<V, class_2960> reverse = new IdentityHashMap<>();
        loaded.forEach((id, value) -> reverse.put(value, id));
        values = Collections.unmodifiableMap(new LinkedHashMap<>(loaded));
        keys = reverse;
    }

    public V getValue(class_2960 id) { return id == null ? null : values.get(id); }

    public class_2960 getKey(V value) { return keys.get(value); }

    public Collection<V> getValues() { return values.values(); }

    @SuppressWarnings("unchecked")
    public <T extends V> DynamicHolder<T> holder(class_2960 id) {
        if (id == null) return emptyHolder();
        return (DynamicHolder<T>) holders.computeIfAbsent(id, key -> new DynamicHolder<>(this, key));
    }

    public <T extends V> DynamicHolder<T> holder(V value) { return holder(getKey(value)); }

    /** A holder that never binds, for missing or unreadable ids. */
    public <T extends V> DynamicHolder<T> emptyHolder() { return holder(new class_2960("placebo", "empty")); }
}
