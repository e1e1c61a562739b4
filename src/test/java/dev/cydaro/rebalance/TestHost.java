package dev.cydaro.rebalance;

import com.mojang.authlib.GameProfile;

import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.config.ServerConfigStore;
import dev.cydaro.rebalance.network.ConfigurationSyncPayload;
import dev.cydaro.rebalance.network.ServerConfigurationSync;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** Starts the stand-in host as the game would: the loader calls the mod's entrypoints once, then a server starts. */
public final class TestHost {
    /** Where a world data pack's item-policy documents go (a path under data/). */
    public static final String POLICIES = "t/cydaro_rebalance/item_policies/";

    private TestHost() {
    }

    /**
     * A started server in a fresh world folder; the mod is loaded once per test JVM. {@code packFiles} are pairs of a
     * path under data/ and JSON, written to the world's data pack "test" before the start.
     */
    public static MinecraftServer startServer(String... packFiles) {
        FabricLoaderImpl.INSTANCE.initializeMods();
        try {
            Path runDirectory = Files.createTempDirectory(FabricLoaderImpl.INSTANCE.getGameDir(), "server");
            MinecraftServer server = new MinecraftServer(runDirectory, true);
            if (packFiles.length > 0) {
                pack(server, packFiles);
            }
            server.start();
            return server;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Writes files of the world's data pack "test": pairs of a path under data/ and JSON; a null JSON deletes the file. */
    public static void pack(MinecraftServer server, String... files) {
        Path pack = server.worldDirectory().toPath().resolve("datapacks/test");
        try {
            Files.createDirectories(pack);
            Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\": {\"pack_format\": 15, \"description\": \"test\"}}");
            for (int index = 0; index < files.length; index += 2) {
                Path file = pack.resolve("data/" + files[index]);
                Files.createDirectories(file.getParent());
                Files.deleteIfExists(file);
                if (files[index + 1] != null) {
                    Files.writeString(file, files[index + 1]);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Pack files for Zenith rarities, ordered as named (e.g. "common", "uncommon", ...). */
    public static List<String> rarities(String... names) {
        List<String> files = new ArrayList<>();
        for (int ordinal = 0; ordinal < names.length; ordinal++) {
            files.addAll(List.of("zenith/rarities/" + names[ordinal] + ".json", "{\"ordinal\": " + ordinal + "}"));
        }
        return files;
    }

    /** An item-policy document on one item; {@code rest} is its actions object, then any further root keys. */
    public static String policy(String id, String item, String rest) {
        return "{\"schema_version\": 1, \"policy_id\": \"" + id + "\", \"match\": {\"items\": [\"" + item + "\"]}, \"actions\": " + rest + "}";
    }

    /** A stack of a registered item. */
    public static class_1799 stack(String item) {
        return new class_1799(class_7923.field_41178.method_10223(new class_2960(item)));
    }

    /** The item id of a stack, or "empty". */
    public static String id(class_1799 stack) {
        return stack.method_7960() ? "empty" : class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    /** A plain item under {@code id}, registered on first use (another mod's item, e.g. a levelable weapon). */
    public static class_1792 item(String id) {
        class_2960 key = new class_2960(id);
        return class_7923.field_41178.method_10250(key) ? class_7923.field_41178.method_10223(key)
                : class_2378.method_10230(class_7923.field_41178, key, new class_1792(new class_1792.class_1793()));
    }

    /**
     * A player joins. In one world a name always gets the same UUID, so a rejoin (also after a restart) finds its
     * saved data; other worlds get other UUIDs, so state that other mods keep by UUID does not pass between tests.
     */
    public static class_3222 join(MinecraftServer server, String name) {
        byte[] key = (server.worldDirectory() + "/" + name).getBytes(StandardCharsets.UTF_8);
        return server.method_3760().connect(new GameProfile(UUID.nameUUIDFromBytes(key), name));
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
    }

    /** Runs a console command and returns the feedback and errors it gave, as text. */
    public static List<String> console(MinecraftServer server, String command) {
        return run(server, server.method_3739(), command);
    }

    /** Runs a command (no slash) as the player and returns the feedback and errors it gave, as text. */
    public static List<String> run(class_3222 player, String command) {
        return run(player.method_5682(), player.method_5671(), command);
    }

    private static List<String> run(MinecraftServer server, class_2168 source, String command) {
        server.method_3734().method_44252(source, command);
        return strings(Stream.concat(source.feedback.stream(), source.errors.stream()).toList());
    }

    public static List<String> strings(Collection<? extends class_2561> texts) {
        return texts.stream().map(class_2561::getString).toList();
    }

    /** The payloads of that channel the player was sent, each a fresh buffer to read. */
    public static List<class_2540> sent(class_3222 player, class_2960 channel) {
        return player.sentPackets.stream().filter(packet -> packet instanceof ServerNetworkingImpl.Payload payload
                && payload.channel().equals(channel)).map(packet -> ((ServerNetworkingImpl.Payload) packet).data().copy()).toList();
    }

    /** The configuration syncs the player was sent, decoded. */
    public static List<ConfigurationSyncPayload> syncs(class_3222 player) {
        return sent(player, ServerConfigurationSync.PACKET_ID).stream().map(ConfigurationSyncPayload::read).toList();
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
            throw new UncheckedIOException(exception);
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
