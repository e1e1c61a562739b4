// Stand-in for Minecraft's PlayerManager (net.minecraft.server.PlayerManager): joins, leaves, respawns and saves players.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps the online players in one list that connect and respawn add to and removal drops from, and
 * saves each player, with its dimension id, to playerdata under the world directory.
 */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    private File playerFile(UUID uuid) {
        return new File(new File(server.worldDirectory(), "playerdata"), uuid + ".dat");
    }

    /** onPlayerConnect: the player's saved data is loaded, it enters its world, then INIT and JOIN fire. */
    public class_3222 connect(GameProfile profile) {
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, profile);
        // New players start at this fixed point in the overworld, unlike Minecraft, which places
        // them around the world spawn.
        player.method_5808(0.5, -60.0, 0.5, 0.0F, 0.0F);
        File file = playerFile(profile.getId());
        if (file.exists()) {
            try {
                player.method_5651(class_2507.method_10633(file));
                String dimension = class_2507.method_10633(file).method_10558("Dimension");
                for (class_3218 candidate : server.method_3738()) {
                    if (candidate.method_27983().method_29177().toString().equals(dimension)) {
                        world = candidate;
                    }
                }
            } catch (IOException exception) {
                System.err.println("Failed to load player data for " + profile.getName() + ": " + exception);
            }
        }
        class_3244 handler = new class_3244(server, player);
        ServerPlayConnectionEvents.INIT.invoker().onPlayInit(handler, server);
        players.add(player);
        world.addPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ServerPlayNetworking.getSender(handler), server);
        return player;
    }

    /** remove: DISCONNECT fires, the player is saved and leaves its world. */
    public void method_14611(class_3222 player) {
        if (!players.contains(player)) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        if (player.field_7512 != player.field_7498) {
            player.method_7346();
        }
        savePlayerData(player);
        player.method_51469().removePlayer(player, class_1297.class_5529.field_27001);
        players.remove(player);
    }

    /** respawnPlayer: a new player object takes the old one's place, as after death or leaving the End. */
    public class_3222 method_14556(class_3222 oldPlayer, boolean alive) {
        players.remove(oldPlayer);
        oldPlayer.method_51469().removePlayer(oldPlayer, class_1297.class_5529.field_26999);
        class_3218 world = alive ? oldPlayer.method_51469() : server.method_30002();
        class_3222 player = new class_3222(server, world, oldPlayer.method_7334());
        player.field_13987 = oldPlayer.field_13987;
        player.field_13987.field_14140 = player;
        player.method_14203(oldPlayer, alive);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, player, alive);
        if (alive) {
            player.method_5808(oldPlayer.method_23317(), oldPlayer.method_23318(), oldPlayer.method_23321(), oldPlayer.method_36454(), oldPlayer.method_36455());
        } else {
            // After death this stub always uses the fixed overworld point, while Minecraft uses
            // the player's own respawn point or else the world spawn.
            player.method_5808(0.5, -60.0, 0.5, 0.0F, 0.0F);
        }
        players.add(player);
        world.addPlayer(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, player, alive);
        return player;
    }

    public void savePlayerData(class_3222 player) {
        class_2487 nbt = player.method_5647(new class_2487());
        nbt.method_10582("Dimension", player.method_51469().method_27983().method_29177().toString());
        File file = playerFile(player.method_5667());
        try {
            file.getParentFile().mkdirs();
            class_2507.method_10634(nbt, file);
        } catch (IOException exception) {
            System.err.println("Failed to save player data for " + player.method_7334().getName() + ": " + exception);
        }
    }

    /** saveAllPlayerData */
    public void savePlayers() { players.forEach(this::savePlayerData); }

    public void disconnectAllPlayers() { new ArrayList<>(players).forEach(this::method_14611); }

    public List<class_3222> method_14571() { return players; }
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) return player;
        }
        return null;
    }
    /** getPlayer(name) */
    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** broadcast */
    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 player : players) {
            player.method_7353(message, overlay);
        }
    }
}
