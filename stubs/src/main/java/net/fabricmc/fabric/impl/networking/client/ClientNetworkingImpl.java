// Stand-in for Fabric API's client networking internals: delivery to the client's receivers, join and leave.
package net.fabricmc.fabric.impl.networking.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class ClientNetworkingImpl {
    public static final Map<class_2960, ClientPlayNetworking.PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    /**
     * A packet from the server (hand this to ServerNetworkingImpl.connectClient): runs the channel's receiver on
     * the calling thread, as the network thread would; false when not connected or nothing listens.
     */
    public static boolean receive(class_2960 channel, class_2540 buf) {
        class_310 client = class_310.method_1551();
        class_634 handler = client.method_1562();
        ClientPlayNetworking.PlayChannelHandler receiver = RECEIVERS.get(channel);
        if (handler == null || receiver == null) return false;
        receiver.receive(client, handler, buf, handler::sendToServer);
        return true;
    }

    /** Joins: INIT with the handler, then the world and player are set, then JOIN. */
    public static void connect(class_310 client, class_634 handler, class_638 world, class_746 player) {
        client.setNetworkHandler(handler);
        ClientPlayConnectionEvents.INIT.invoker().onPlayInit(handler, client);
        client.field_1687 = world;
        client.field_1724 = player;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler::sendToServer, client);
    }

    /** Leaves: DISCONNECT, then the screen, world, player and handler are dropped. */
    public static void disconnect(class_310 client) {
        class_634 handler = client.method_1562();
        if (handler == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        client.method_1507(null);
        client.field_1687 = null;
        client.field_1724 = null;
        client.setNetworkHandler(null);
    }
}
