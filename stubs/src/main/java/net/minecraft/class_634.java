// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.client.network.ClientPlayNetworkHandler): the client's end of the in-process connection.
package net.minecraft;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PacketSender;

public class class_634 {
    private final PacketSender toServer;
    private final Predicate<class_2960> serverChannels;

    /** {@code toServer} delivers a custom payload to the server; {@code serverChannels} tells which channels it listens on. */
    public class_634(class_310 client, PacketSender toServer, Predicate<class_2960> serverChannels) {
        this.toServer = toServer;
        this.serverChannels = serverChannels;
    }

    public boolean serverListens(class_2960 channel) { return serverChannels.test(channel); }

    public void sendToServer(class_2960 channel, class_2540 buf) { toServer.sendPacket(channel, buf); }
}
