// Stand-in for Fabric API's ClientPlayNetworking (fabric-networking-api-v1, client side).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.client.ClientNetworkingImpl;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    /** False when a receiver for the channel is already registered. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return ClientNetworkingImpl.RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** True when connected and the server listens on the channel. */
    public static boolean canSend(class_2960 channel) {
        class_634 handler = class_310.method_1551().method_1562();
        return handler != null && handler.serverListens(channel);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        handler.sendToServer(channel, buf);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
