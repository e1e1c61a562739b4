// Stand-in for Minecraft's data-pack reload (SimpleResourceReload over DataPackContents, with Fabric's listeners).
package net.fabricmc.fabric.impl.resource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_4013;
import net.minecraft.class_5350;
import org.slf4j.Logger;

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
                // Every entry with a pack.mcmeta is taken, in name order; Minecraft instead
                // follows the world's lists of enabled and disabled packs.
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
            // Reloaders that are not synchronous are skipped here, unlike Minecraft, which runs
            // every reloader through its prepare and apply stages.
            if (reloader instanceof class_4013 synchronous) synchronous.method_14491(manager);
        }
        return manager;
    }

    /**
     * Hands {@code use} each JSON object file under {@code data/<ns>/<folder>/}, by its id without the folder and
     * the extension; a file that fails to read, or that {@code use} throws on, is logged and left out.
     */
    public static void forEachJson(class_3300 manager, String folder, Logger logger, BiConsumer<class_2960, JsonObject> use) {
        manager.method_14488(folder, id -> id.method_12832().endsWith(".json")).forEach((file, resource) -> {
            String path = file.method_12832();
            class_2960 id = new class_2960(file.method_12836(), path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.method_43039()) {
                use.accept(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | RuntimeException exception) {
                logger.error("{} {} left out: {}", folder, id, exception.toString());
            }
        });
    }
}
