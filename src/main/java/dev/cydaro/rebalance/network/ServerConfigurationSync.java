/*
 * Tracks the running server through lifecycle events and pushes a freshly captured
 * ConfigurationSyncPayload to clients on PACKET_ID. initialize registers the hooks: the join
 * handler sends to the one joining player, while a world-rank change listener and
 * broadcastIfRunning go through broadcast to reach the whole player list. capture reads the
 * revisions and state from the config manager, the rule listener, the item-policy runtime and the
 * world-rank manager at call time, so each send reflects what is active at that moment.
 */
package dev.cydaro.rebalance.network;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.cydaro.rebalance.itempolicy.ItemPolicySnapshot;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.cydaro.rebalance.progression.WorldRankSnapshot;
import dev.cydaro.rebalance.rules.RuleReloadListener;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Sends the active configuration to clients: to each player as they join, and to every connected
 * player whenever the configuration, the item policies or the world rank change.
 */
public final class ServerConfigurationSync {
    public static final class_2960 PACKET_ID = new class_2960(CydaroZenithRebalance.MOD_ID, "configuration_sync");

    /**
     * Volatile because reloads may broadcast from other threads; null whenever no server runs.
     */
    private static volatile MinecraftServer activeServer;
    /**
     * Guarded by the synchronized initialize; without it a second call would register every hook
     * again and each player would get each payload twice.
     */
    private static boolean initialized;

    private ServerConfigurationSync() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ServerLifecycleEvents.SERVER_STARTED.register(server -> activeServer = server);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Only the server that set the field clears it, so a stop event for a different server
            // leaves the current reference in place.
            if (activeServer == server) {
                activeServer = null;
            }
        });
        // Each join captures its own payload, so a player who joins after a change sees the new
        // state.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> send(capture(server), handler.field_14140));
        WorldRankManager.registerChangeListener((server, snapshot) -> broadcast(server));
    }

    /** Sends the current configuration to every connected player; does nothing without a server. */
    public static void broadcastIfRunning() {
        final MinecraftServer server = activeServer;
        if (server != null) {
            // The player list is only touched on the server thread.
            server.execute(() -> broadcast(server));
        }
    }

    private static void broadcast(final MinecraftServer server) {
        // Captured once, so every player in this broadcast gets the same revisions.
        final ConfigurationSyncPayload payload = capture(server);
        server.method_3760().method_14571().forEach(player -> send(payload, player));
    }

    private static void send(final ConfigurationSyncPayload payload, final class_3222 player) {
        // A new buffer per player; the payload is serialized again for each send.
        final class_2540 buffer = PacketByteBufs.create();
        payload.write(buffer);
        ServerPlayNetworking.send(player, PACKET_ID, buffer);
        // Logging follows the active config at send time and happens only after the packet is
        // handed to the network.
        if (ServerConfigManager.active().diagnostics().logClientSyncs()) {
            CydaroZenithRebalance.LOGGER.info(
                    "Sent configuration revision {}, rule revision {}, item-policy revision {} and world-rank revision {} to {}.",
                    payload.configRevision(), payload.ruleRevision(), payload.itemPolicyRevision(),
                    payload.worldRankRevision(), player.method_7334().getName());
        }
    }

    private static ConfigurationSyncPayload capture(final MinecraftServer server) {
        final ServerConfig config = ServerConfigManager.active();
        final ItemPolicySnapshot policies = ItemPolicyRuntime.serverSnapshot();
        // Before the overworld exists, this reads as the initial Rank 0 snapshot.
        final WorldRankSnapshot rank = WorldRankManager.snapshot(server);
        return new ConfigurationSyncPayload(
                ServerConfigManager.revision(),
                RuleReloadListener.revision(),
                policies.revision(),
                policies.digest(),
                policies.documents(),
                config.enabledFeatures(),
                rank.currentRank(),
                rank.revision(),
                rank.unlockedRankMask(),
                config.weaponLeveling().capFor(rank.currentRank()));
    }
}
