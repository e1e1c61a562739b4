/*
 * Owns the single live ServerConfig, loading it from the Fabric config directory through
 * ServerConfigStore and publishing it in an AtomicReference. initialize() loads without side
 * effects, while reloadFromDisk() also revalidates connected players and broadcasts the
 * configuration. A revision counter rises by one on every load, whatever its outcome.
 */
package dev.cydaro.rebalance.config;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;
import dev.cydaro.rebalance.network.ServerConfigurationSync;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.loader.api.FabricLoader;

public final class ServerConfigManager {
    private static final ServerConfigStore STORE = new ServerConfigStore();
    /**
     * Seeded with built-in defaults, so active() has a value even before initialize() runs.
     */
    private static final AtomicReference<ServerConfig> ACTIVE =
            new AtomicReference<>(ServerConfig.defaults());
    private static final AtomicLong REVISION = new AtomicLong();

    private ServerConfigManager() {}

    public static void initialize() {
        load(false);
    }

    public static boolean reloadFromDisk() {
        return load(true);
    }

    public static ServerConfig active() {
        return ACTIVE.get();
    }

    public static long revision() {
        return REVISION.get();
    }

    private static boolean load(boolean broadcast) {
        ServerConfigStore.LoadResult result =
                STORE.load(FabricLoader.getInstance().getConfigDir());
        // Published unconditionally, so a load that fell back replaces the previous config with
        // whatever the store returned.
        ACTIVE.set(result.config());
        REVISION.incrementAndGet();
        // Messages from the primary file or from freshly created defaults are logged as warnings;
        // any other source logs them as errors.
        for (String message : result.messages()) {
            if (result.source() == ServerConfigStore.Source.PRIMARY
                    || result.source() == ServerConfigStore.Source.CREATED_DEFAULTS) {
                CydaroZenithRebalance.LOGGER.warn(message);
            } else {
                CydaroZenithRebalance.LOGGER.error(message);
            }
        }
        if (result.migrated()) {
            CydaroZenithRebalance.LOGGER.info(
                    "Migrated Cydaro Zenith Rebalance server configuration to schema {}.",
                    ServerConfig.CURRENT_SCHEMA_VERSION);
        }
        // Runs after ACTIVE and REVISION are updated, so these steps see the new state.
        if (broadcast) {
            StackLegalityRuntime.revalidateConnectedPlayers(AcquisitionPath.CONFIG_RELOAD);
            ServerConfigurationSync.broadcastIfRunning();
        }
        // Reports failure only when the store fell back to built-in defaults.
        return result.source() != ServerConfigStore.Source.BUILT_IN_DEFAULTS;
    }
}
