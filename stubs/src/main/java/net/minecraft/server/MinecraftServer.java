// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer): worlds, players, commands, data packs and the tick.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.impl.resource.DataPackLoader;
import net.minecraft.class_1255;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5350;
import net.minecraft.class_60;
import net.minecraft.class_7157;

public class MinecraftServer extends class_1255<Runnable> {
    static {
        // The game's bootstrap registers the vanilla entity types before any server exists.
        java.util.Objects.requireNonNull(net.minecraft.class_1299.field_6097);
    }

    private final Path runDirectory;
    private final File worldDirectory;
    private final boolean dedicated;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_1863 recipeManager = new class_1863();
    private final class_60 lootManager = new class_60();
    private class_5350 dataPackContents;
    private class_3300 resourceManager;
    private class_2170 commandManager;
    private Thread serverThread = Thread.currentThread();
    private int ticks;
    private boolean running;

    public MinecraftServer(Path runDirectory, boolean dedicated) {
        this.runDirectory = runDirectory;
        this.dedicated = dedicated;
        this.worldDirectory = runDirectory.resolve("world").toFile();
        for (class_5321<class_1937> key : java.util.List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181)) {
            // Builds every world here, in the constructor; the game creates its worlds later,
            // while the server is starting up.
            worlds.put(key, new class_3218(this, key, worldDirectory));
        }
    }

    /** Starts the server as the game does: SERVER_STARTING, commands, data packs, SERVER_STARTED. */
    public void start() {
        serverThread = Thread.currentThread();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        commandManager = new class_2170(dedicated ? class_2170.class_5364.field_25421 : class_2170.class_5364.field_25420, new class_7157());
        dataPackContents = new class_5350(recipeManager, lootManager);
        reloadResources();
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** reloadResources: runs the data-pack reload again, as a server task like the game's apply stage. */
    public void reloadResources() {
        // Takes no list of packs and returns nothing, unlike the game's reloadResources, which is
        // given the enabled pack names and returns a future that completes once the reload is
        // done.
        runAsTask(() -> resourceManager = DataPackLoader.reload(worldDirectory.toPath().resolve("datapacks"), dataPackContents));
    }

    /** One tick: START_SERVER_TICK, queued tasks, every world, END_SERVER_TICK. */
    public void tick() {
        serverThread = Thread.currentThread();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        method_5383();
        for (class_3218 world : worlds.values()) {
            world.tick();
        }
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stops the server: SERVER_STOPPING, players leave, state is saved, SERVER_STOPPED. */
    public void stop() {
        if (!running) {
            return;
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerManager.disconnectAllPlayers();
        method_3723();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** saveAll */
    public void method_3723() {
        playerManager.savePlayers();
        for (class_3218 world : worlds.values()) {
            world.save();
        }
    }

    @Override
    protected Thread method_3777() { return serverThread; }

    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    /** getWorld */
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3324 method_3760() { return playerManager; }
    /** getCommandManager */
    public class_2170 method_3734() { return commandManager; }
    /** getCommandSource: the console, at level 4. */
    public class_2168 method_3739() { return class_2168.console(this); }
    /** getRecipeManager */
    public class_1863 method_3772() { return recipeManager; }
    /** getLootManager */
    public class_60 method_3857() { return lootManager; }
    /** getRunDirectory */
    public File method_3831() { return runDirectory.toFile(); }
    public File worldDirectory() { return worldDirectory; }
    /** isRunning */
    public boolean method_3806() { return running; }
}
