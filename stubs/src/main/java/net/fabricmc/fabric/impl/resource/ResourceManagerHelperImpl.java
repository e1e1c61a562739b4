// Stand-in for Fabric API's resource-loader internals: the registered listeners and built-in packs.
package net.fabricmc.fabric.impl.resource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;
import net.minecraft.class_3264;

public final class ResourceManagerHelperImpl implements ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelperImpl> HELPERS = new EnumMap<>(class_3264.class);
    /** Built-in packs in registration order: id, root folder, whether enabled by default. */
    public static final List<BuiltinPack> BUILTIN_PACKS = new CopyOnWriteArrayList<>();

    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    public record BuiltinPack(class_2960 id, Path root, boolean enabledByDefault) {}

    public static synchronized ResourceManagerHelperImpl get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelperImpl());
    }

    @Override
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener known : listeners) {
            // A repeated Fabric id throws here, while Fabric API's helper logs a warning and
            // ignores the second listener.
            if (known.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("Listener " + listener.getFabricId() + " is already registered.");
            }
        }
        listeners.add(listener);
    }

    /** The listeners in registration order, each after the registered listeners it depends on. */
    public List<IdentifiableResourceReloadListener> sortedListeners() {
        List<IdentifiableResourceReloadListener> pending = new ArrayList<>(listeners);
        Set<class_2960> known = new HashSet<>();
        pending.forEach(listener -> known.add(listener.getFabricId()));
        List<IdentifiableResourceReloadListener> sorted = new ArrayList<>();
        Set<class_2960> done = new HashSet<>();
        while (!pending.isEmpty()) {
            IdentifiableResourceReloadListener next = pending.stream()
                    .filter(listener -> listener.getFabricDependencies().stream()
                            .allMatch(dependency -> done.contains(dependency) || !known.contains(dependency)))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Reload listeners depend on each other in a cycle: " + pending));
            pending.remove(next);
            sorted.add(next);
            done.add(next.getFabricId());
        }
        return sorted;
    }

    public static boolean registerBuiltinPack(class_2960 id, String subPath, ModContainer container, boolean enabledByDefault) {
        Optional<Path> root = container.findPath(subPath);
        if (root.isEmpty() || !Files.isDirectory(root.get()) || !hasNamespace(root.get())) return false;
        BUILTIN_PACKS.add(new BuiltinPack(id, root.get(), enabledByDefault));
        return true;
    }

    private static boolean hasNamespace(Path root) {
        for (class_3264 type : class_3264.values()) {
            Path directory = root.resolve(type.method_14413());
            if (!Files.isDirectory(directory)) continue;
            try (Stream<Path> namespaces = Files.list(directory)) {
                if (namespaces.anyMatch(Files::isDirectory)) return true;
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return false;
    }
}
