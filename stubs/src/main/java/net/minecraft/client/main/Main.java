// Stand-in for Minecraft's client main class (net.minecraft.client.main.Main): an integrated server and the client in one JVM.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;
import me.shedaniel.rei.impl.client.ReiPluginReload;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.fabricmc.fabric.impl.networking.client.ClientNetworkingImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1761;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * {@code java -javaagent:<stubs jar> -Dcydaro.stubs.side=client -cp <class path> net.minecraft.client.main.Main [run folder]}:
 * starts an integrated server under the run folder, joins the player "Player" (an operator, level 4) and ticks both
 * sides. Each line of standard input is sent as that player's chat; a line starting with {@code /} runs as its command.
 * What the player is sent is printed as {@code [CHAT] ...} or {@code [ACTION BAR] ...}. The end of input quits.
 */
public final class Main {
    public static final GameProfile PROFILE =
            new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private static final long TICK_NANOS = 50_000_000L;

    private static class_3222 forwardedPlayer;
    private static int forwarded;

    public static void main(String[] args) throws IOException, InterruptedException {
        // The run folder is the first argument; Minecraft's Main takes it from --gameDir,
        // defaulting to the working folder.
        Path runDirectory = Path.of(args.length > 0 ? args[0] : System.getProperty("cydaro.stubs.runDir", "run")).toAbsolutePath();
        Files.createDirectories(runDirectory);
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.setGameDir(runDirectory);
        loader.setEnvironmentType(EnvType.CLIENT);
        // The client runs on this thread: the first getInstance fixes it.
        class_310 client = class_310.method_1551();
        client.messageSink = (message, overlay) -> System.out.println((overlay ? "[ACTION BAR] " : "[CHAT] ") + message.getString());
        loader.initializeMods();

        MinecraftServer server = new MinecraftServer(runDirectory, false);
        CompletableFuture<Void> started = new CompletableFuture<>();
        Thread serverThread = new Thread(() -> {
            try {
                server.start();
            } finally {
                started.complete(null);
            }
            long next = System.nanoTime();
            while (server.method_3806()) {
                server.tick();
                forwardMessages(server);
                next = sleepUntil(next + TICK_NANOS);
            }
        }, "Server thread");
        serverThread.setUncaughtExceptionHandler((thread, failure) -> {
            failure.printStackTrace();
            started.complete(null);
        });
        serverThread.start();
        started.join();
        if (!server.method_3806()) return;

        connectClient(server);
        CompletableFuture.runAsync(() -> connectPlayer(server), server).join();
        System.out.println(PROFILE.getName() + " joined the game");
        // The packets of the join are handled first; REI reloads once the world's recipes are known.
        client.method_5383();
        ReiPluginReload.reload();

        // Minecraft's client reads no chat from standard input; this stub does.
        Thread input = new Thread(() -> {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String chat = line.trim();
                    if (!chat.isEmpty()) client.execute(() -> sendChat(server, chat));
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            client.execute(() -> { throw new Quit(); });
        }, "Input");
        input.setDaemon(true);
        input.start();

        long next = System.nanoTime();
        try {
            while (serverThread.isAlive()) {
                client.method_1574();
                client.method_1523(true);
                next = sleepUntil(next + TICK_NANOS);
            }
        } catch (Quit quit) {
            // Commands already sent run first; then what they sent the player is shown.
            CompletableFuture.runAsync(() -> forwardMessages(server), server).join();
            client.method_5383();
        }
        leave();
        server.execute(() -> {
            System.out.println("Stopping the server");
            server.stop();
        });
        serverThread.join();
        System.out.println("Server stopped");
    }

    /**
     * Joins the client's player to {@code server}, on the calling thread for both sides (as tests do): the creative
     * tabs are built, the client connects, the player joins as an operator (level 4), then REI reloads.
     */
    public static class_3222 join(MinecraftServer server) {
        leave();
        connectClient(server);
        class_3222 player = connectPlayer(server);
        ReiPluginReload.reload();
        return player;
    }

    /** The client disconnects (DISCONNECT on the client); the server keeps the player until it leaves or stops. */
    public static void leave() {
        ServerNetworkingImpl.connectClient(PROFILE.getId(), null);
        ClientNetworkingImpl.disconnect(class_310.method_1551());
    }

    /** Client thread: creative tabs built, then the connection and the player's client view of the overworld. */
    private static void connectClient(MinecraftServer server) {
        class_310 client = class_310.method_1551();
        for (class_1761 group : class_7923.field_44687) {
            group.updateEntries();
        }
        ServerNetworkingImpl.connectClient(PROFILE.getId(), ClientNetworkingImpl::receive);
        class_634 handler = new class_634(client,
                (channel, buf) -> server.execute(() -> {
                    class_3222 player = server.method_3760().method_14602(PROFILE.getId());
                    if (player != null) ServerNetworkingImpl.receive(player, channel, buf);
                }),
                ServerNetworkingImpl.RECEIVERS::containsKey);
        class_638 world = new class_638(server.method_30002());
        ClientNetworkingImpl.connect(client, handler, world, new class_746(client, world, PROFILE));
    }

    /** Server thread: the player joins (JOIN sends the mod's packets to the connected client) as an operator. */
    private static class_3222 connectPlayer(MinecraftServer server) {
        class_3222 player = server.method_3760().connect(PROFILE);
        player.permissionLevel = 4;
        class_746 clientPlayer = class_310.method_1551().field_1724;
        if (clientPlayer != null) {
            clientPlayer.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
        }
        return player;
    }

    /** Client thread: a chat line goes to the server, which runs it as the player's command or broadcasts it. */
    private static void sendChat(MinecraftServer server, String line) {
        server.execute(() -> {
            class_3222 player = server.method_3760().method_14602(PROFILE.getId());
            if (player == null) return;
            if (line.startsWith("/")) {
                server.method_3734().method_44252(player.method_5671(), line.substring(1));
            } else {
                server.method_3760().method_43514(class_2561.method_43470("<" + PROFILE.getName() + "> " + line), false);
            }
        });
    }

    /** Server thread: the chat and action-bar packets the player was sent since last time go to the client. */
    private static void forwardMessages(MinecraftServer server) {
        class_3222 player = server.method_3760().method_14602(PROFILE.getId());
        if (player != forwardedPlayer) {
            forwardedPlayer = player;
            forwarded = 0;
        }
        if (player == null) return;
        List<Object> packets = player.sentPackets;
        class_310 client = class_310.method_1551();
        for (; forwarded < packets.size(); forwarded++) {
            if (packets.get(forwarded) instanceof class_3222.GameMessage message) {
                client.execute(() -> {
                    if (client.field_1724 != null) client.field_1724.method_7353(message.message(), message.overlay());
                });
            }
        }
    }

    private static long sleepUntil(long next) {
        long wait = next - System.nanoTime();
        if (wait <= 0) return System.nanoTime();
        try {
            Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        return next;
    }

    /** Thrown on the client thread at the end of input. */
    private static final class Quit extends RuntimeException {
        Quit() {
            super(null, null, false, false);
        }
    }
}
