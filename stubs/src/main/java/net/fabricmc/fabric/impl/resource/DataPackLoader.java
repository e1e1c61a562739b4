// Stand-in for Minecraft's data-pack reload (SimpleResourceReload over DataPackContents, with Fabric's listeners).
package net.fabricmc.fabric.impl.resource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_4013;
import net.minecraft.class_5350;

public final class DataPackLoader {
    /**
     * The server's packs, lowest first: each mod's own resources (as Fabric's mod resource pack), the enabled
     * built-in packs in registration order, then the world's {@code datapacks/} entries (folders or zips holding a
     * pack.mcmeta) by name.
     */
    public static List<PackResourceManager.Pack> serverPacks(Path worldDatapacks) {
        List<PackResourceManager.Pack> packs = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (Path root : mod.getRootPaths()) packs.add(new PackResourceManager.Pack("mod/" + mod.getMetadata().getId(), root));
        }
        for (ResourceManagerHelperImpl.BuiltinPack pack : ResourceManagerHelperImpl.BUILTIN_PACKS) {
            if (pack.enabledByDefault()) packs.add(new PackResourceManager.Pack(pack.id().toString(), pack.root()));
        }
        if (worldDatapacks != null && Files.isDirectory(worldDatapacks)) {
            try (Stream<Path> entries = Files.list(worldDatapacks)) {
                for (Path entry : entries.sorted().toList()) {
                    Path root = Files.isDirectory(entry) ? entry : entry.toString().endsWith(".zip") ? zipRoot(entry) : null;
                    if (root != null && Files.isRegularFile(root.resolve("pack.mcmeta"))) {
                        packs.add(new PackResourceManager.Pack("file/" + entry.getFileName(), root));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return packs;
    }

    private static Path zipRoot(Path zip) throws IOException {
        URI uri = URI.create("jar:" + zip.toUri());
        try {
            return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
        } catch (FileSystemAlreadyExistsException exception) {
            return FileSystems.getFileSystem(uri).getPath("/");
        }
    }

    /**
     * Runs a data reload: every synchronous reloader of {@code contents.getContents()} (where mixins add theirs),
     * then the Fabric SERVER_DATA listeners, all over one resource manager. Returns that manager.
     */
    public static class_3300 reload(Path worldDatapacks, class_5350 contents) {
        PackResourceManager manager = new PackResourceManager(class_3264.field_14190, serverPacks(worldDatapacks));
        List<class_3302> reloaders = new ArrayList<>(contents.method_40427());
        reloaders.addAll(ResourceManagerHelperImpl.get(class_3264.field_14190).sortedListeners());
        for (class_3302 reloader : reloaders) {
            if (reloader instanceof class_4013 synchronous) synchronous.method_14491(manager);
        }
        return manager;
    }
}
