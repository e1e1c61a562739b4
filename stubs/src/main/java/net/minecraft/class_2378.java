// Stand-in for Minecraft's Registry (net.minecraft.registry.Registry): identifiers mapped to objects, in registration order.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();

    public class_2378(class_2960 registryId) {
        this.key = class_5321.method_29180(registryId);
    }

    /** register */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        synchronized (registry) {
            if (registry.byId.containsKey(id)) {
                throw new IllegalStateException(registry.key.method_29177() + " already holds an entry under " + id);
            }
            registry.byId.put(id, entry);
            // A second id for the same entry replaces its reverse mapping here, while the game
            // rejects duplicate values.
            registry.idOf.put(entry, id);
        }
        return entry;
    }

    /** getKey: the registry's own key. */
    public class_5321<class_2378<T>> method_30517() {
        return key;
    }

    /** getId: null when unregistered. */
    public synchronized class_2960 method_10221(T entry) {
        // For the defaulted block registry the game returns the default id or entry instead of
        // null.
        return idOf.get(entry);
    }

    /** get: null when unregistered. */
    public synchronized T method_10223(class_2960 id) {
        return id == null ? null : byId.get(id);
    }

    /** getOrEmpty */
    public synchronized Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** getKey: the key of an entry. */
    public synchronized Optional<class_5321<T>> method_29113(T entry) {
        return Optional.ofNullable(idOf.get(entry)).map(id -> class_5321.method_29179(key, id));
    }

    /** getIds */
    public synchronized Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    /** containsId */
    public synchronized boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    /** stream */
    public synchronized Stream<T> method_10220() {
        return java.util.List.copyOf(byId.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return method_10220().iterator();
    }
}
