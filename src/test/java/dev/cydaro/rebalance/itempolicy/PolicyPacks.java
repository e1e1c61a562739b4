package dev.cydaro.rebalance.itempolicy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** Servers whose world holds a data pack written by the test; files are pairs of a path under data/ and JSON. */
public final class PolicyPacks {
    public static final String POLICIES = "t/cydaro_rebalance/item_policies/";

    private PolicyPacks() {
    }

    public static MinecraftServer start(String... files) throws IOException {
        FabricLoaderImpl.INSTANCE.initializeMods();
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory(FabricLoaderImpl.INSTANCE.getGameDir(), "server"), true);
        write(server, files);
        server.start();
        return server;
    }

    /** A null JSON deletes the file. */
    public static void write(MinecraftServer server, String... files) {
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

    /** A policy on one item; {@code rest} is its actions object, then any further root keys. */
    public static String policy(String id, String item, String rest) {
        return "{\"schema_version\": 1, \"policy_id\": \"" + id + "\", \"match\": {\"items\": [\"" + item + "\"]}, \"actions\": " + rest + "}";
    }

    public static class_1799 stack(String item) {
        return new class_1799(class_7923.field_41178.method_10223(new class_2960(item)));
    }

    public static String id(class_1799 stack) {
        return stack.method_7960() ? "empty" : class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }
}
