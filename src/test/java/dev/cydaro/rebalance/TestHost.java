package dev.cydaro.rebalance;

import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.config.ServerConfigStore;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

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
        return Stream.concat(source.feedback.stream(), source.errors.stream()).map(class_2561::getString).toList();
    }

    /**
     * Writes {@code server.json} as an operator would and reloads it on the running mod; {@code null} deletes
     * the file, so the reload writes and activates the defaults again.
     */
    public static void configure(String serverJson) {
        FabricLoaderImpl.INSTANCE.initializeMods();
        Path file = FabricLoaderImpl.INSTANCE.getConfigDir()
                .resolve(ServerConfigStore.DIRECTORY_NAME).resolve(ServerConfigStore.CONFIG_FILE_NAME);
        try {
            if (serverJson == null) {
                Files.deleteIfExists(file);
            } else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, serverJson);
            }
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        ServerConfigManager.reloadFromDisk();
    }

    /** A schema-12 config with these features (JSON names) switched on; the others keep their defaults. */
    public static String featuresOn(String... features) {
        StringBuilder json = new StringBuilder("{\"schema_version\": 12, \"features\": {");
        for (int index = 0; index < features.length; index++) {
            json.append(index == 0 ? "" : ", ").append('"').append(features[index]).append("\": true");
        }
        return json.append("}}").toString();
    }

    /**
     * Runs a start ({@code mainClass}) in its own JVM with the mixin agent, as README's command does, feeding it
     * {@code input} on standard input; returns everything it printed. {@code properties} are extra
     * {@code -D} settings, e.g. {@code "cydaro.stubs.absentMods=goety"}.
     */
    public static String runStart(String mainClass, Path runDirectory, String input, String... properties) {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(argument -> argument.startsWith("-javaagent:"))
                .forEach(command::add);
        for (String property : properties) {
            command.add("-D" + property);
        }
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), mainClass, runDirectory.toString()));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return output;
        } catch (IOException | InterruptedException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
