// Stand-in for Minecraft's dedicated-server main class (net.minecraft.server.Main): loads the mods, runs the server, reads the console.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * {@code java -javaagent:<stubs jar> -cp <class path> net.minecraft.server.Main [run folder]}: the run folder
 * (default {@code ./run}) holds {@code config/} and {@code world/} (with {@code datapacks/}). Each line of standard
 * input runs as a command of the console (permission level 4); {@code stop} (or the end of input) saves and ends.
 */
public final class Main {
    private static final long TICK_NANOS = 50_000_000L;

    public static void main(String[] args) throws IOException, InterruptedException {
        // Unlike the game's main, which parses named options and reads server.properties and
        // eula.txt, this takes only a run folder as its first argument.
        Path runDirectory = Path.of(args.length > 0 ? args[0] : System.getProperty("cydaro.stubs.runDir", "run")).toAbsolutePath();
        Files.createDirectories(runDirectory);
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.setGameDir(runDirectory);
        loader.setEnvironmentType(EnvType.SERVER);
        loader.initializeMods();

        MinecraftServer server = new MinecraftServer(runDirectory, true);
        CountDownLatch started = new CountDownLatch(1);
        Thread serverThread = new Thread(() -> {
            long start = System.nanoTime();
            server.start();
            System.out.printf("Done (%.3fs)!%n", (System.nanoTime() - start) / 1e9);
            started.countDown();
            long next = System.nanoTime();
            while (server.method_3806()) {
                server.tick();
                next += TICK_NANOS;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    } catch (InterruptedException exception) {
                        break;
                    }
                } else {
                    next = System.nanoTime();
                }
            }
        }, "Server thread");
        serverThread.setUncaughtExceptionHandler((thread, failure) -> {
            failure.printStackTrace();
            started.countDown();
        });
        serverThread.start();
        started.await();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (serverThread.isAlive() && (line = console.readLine()) != null) {
            String command = line.trim();
            if (command.isEmpty()) continue;
            if (command.equals("stop") || command.equals("/stop")) break;
            // Commands run on the server thread, between ticks, as the game's console does.
            server.execute(() -> server.method_3734().method_44252(server.method_3739(), command));
        }
        server.execute(() -> {
            System.out.println("Stopping the server");
            server.stop();
        });
        serverThread.join();
        System.out.println("Server stopped");
    }
}
