// Stand-in for Minecraft's LifecycledResourceManagerImpl: files of an ordered list of packs, the last pack winning.
package net.fabricmc.fabric.impl.resource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class PackResourceManager implements class_3300 {
    /** A pack: its name and root folder (which holds {@code data/} or {@code assets/}). */
    public record Pack(String name, Path root) {}

    private final class_3264 type;
    private final List<Pack> packs;

    public PackResourceManager(class_3264 type, List<Pack> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        // Keys are ordered by their full namespace:path text, while Minecraft's Identifier
        // compares the path first and the namespace only on a tie, so the order of iteration can
        // differ from the game's.
        Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Pack pack : packs) {
            Path typeRoot = pack.root().resolve(type.method_14413());
            if (!Files.isDirectory(typeRoot)) continue;
            try (Stream<Path> namespaces = Files.list(typeRoot)) {
                for (Path namespaceDir : namespaces.filter(Files::isDirectory).toList()) {
                    String namespace = namespaceDir.getFileName().toString().replace("/", "");
                    Path start = namespaceDir.resolve(startingPath);
                    if (!Files.isDirectory(start)) continue;
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = namespaceDir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                            class_2960 id = class_2960.method_12829(namespace + ":" + path);
                            if (id != null && allowedPathPredicate.test(id)) found.put(id, new class_3298(pack.name(), file));
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }
}
