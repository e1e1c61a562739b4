package dev.cydaro.rebalance;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/** Starts the stand-in host as the game would: the loader calls the mod's entrypoints once, then a server starts. */
public final class TestHost {
    private TestHost() {
    }

    /** A started server in a fresh world folder; the mod is loaded once per test JVM. */
    public static MinecraftServer startServer() {
        FabricLoaderImpl.INSTANCE.initializeMods();
        try {
            Path runDirectory = Files.createTempDirectory(FabricLoaderImpl.INSTANCE.getGameDir(), "server");
            MinecraftServer server = new MinecraftServer(runDirectory, true);
            server.start();
            return server;
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Runs a console command and returns the feedback and errors it gave, as text. */
    public static List<String> console(MinecraftServer server, String command) {
        class_2168 source = server.method_3739();
        server.method_3734().method_44252(source, command);
        return java.util.stream.Stream.concat(source.feedback.stream(), source.errors.stream())
                .map(class_2561::getString)
                .toList();
    }
}
