// Stand-in for Fabric Loader's ModContainer (net.fabricmc.loader.api.ModContainer).
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    /** Folders (or jar roots) holding the mod's resources; empty for a stand-in mod. */
    List<Path> getRootPaths();

    default Optional<Path> findPath(String file) {
        for (Path root : getRootPaths()) {
            Path path = root.resolve(file.replace('/', root.getFileSystem().getSeparator().charAt(0)));
            if (Files.exists(path)) return Optional.of(path);
        }
        return Optional.empty();
    }
}
