// Stand-in for Fabric API's ServerPlayNetworking (fabric-networking-api-v1).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    /** False when a receiver for the channel is already registered. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return ServerNetworkingImpl.RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** True when the player's client listens on the channel. */
    public static boolean canSend(class_3222 player, class_2960 channel) {
        // A player whose client declared no channel list counts as listening on every channel,
        // while Fabric API counts only channels the client registered.
        return ServerNetworkingImpl.clientListens(player.method_5667(), channel);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        ServerNetworkingImpl.send(player, channel, buf);
    }

    public static PacketSender getSender(class_3222 player) {
        return (channel, buf) -> send(player, channel, buf);
    }

    public static PacketSender getSender(class_3244 handler) {
        return getSender(handler.field_14140);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
