// Stand-in for Fabric API's server networking internals: the in-process link between server and client.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class ServerNetworkingImpl {
    public static final Map<class_2960, ServerPlayNetworking.PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    /** Channels each player's client declared; a player not listed has a client with this mod (listens on all). */
    private static final Map<UUID, Set<class_2960>> CLIENT_CHANNELS = new ConcurrentHashMap<>();
    /** Where packets to a player's client go besides the player's own record (the stand-in client, if joined). */
    private static final Map<UUID, BiConsumer<class_2960, class_2540>> CLIENTS = new ConcurrentHashMap<>();

    /** A server-to-client custom payload as recorded in the player's sent packets. */
    public record Payload(class_2960 channel, class_2540 data) {}

    public static boolean clientListens(UUID player, class_2960 channel) {
        Set<class_2960> channels = CLIENT_CHANNELS.get(player);
        return channels == null || channels.contains(channel);
    }

    public static void connectClient(UUID player, BiConsumer<class_2960, class_2540> client) {
        if (client == null) CLIENTS.remove(player);
        else CLIENTS.put(player, client);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        player.field_13987.sendPacket(new Payload(channel, buf));
        BiConsumer<class_2960, class_2540> client = CLIENTS.get(player.method_5667());
        if (client != null) client.accept(channel, buf.copy());
    }

    /** A packet from the player's client: runs the receiver for its channel; false when none is registered. */
    public static boolean receive(class_3222 player, class_2960 channel, class_2540 buf) {
        ServerPlayNetworking.PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler == null) return false;
        handler.receive(player.method_5682(), player, player.field_13987, buf, ServerPlayNetworking.getSender(player));
        return true;
    }
}
