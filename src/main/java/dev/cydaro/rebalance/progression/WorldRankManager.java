package dev.cydaro.rebalance.progression;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps each server's world rank in the overworld's saved data, with a revision that goes up on
 * every change and the set of ranks unlocked since the last reset.
 *
 * <p>Nothing in this mod moves the rank on its own: {@link #advance}, {@link #setRank} and
 * {@link #reset} are the entry points for the world_rank commands ({@link WorldRankCommands}) and
 * for other mods. They do nothing while the world_progression feature is off.</p>
 */
public final class WorldRankManager {
    public static final String SAVE_KEY = "cydaro_rebalance_world_rank";

    /**
     * Static so that listeners registered before {@link #initialize()} are kept; copy-on-write so a
     * listener may register another one while changes are being announced.
     */
    private static final List<BiConsumer<MinecraftServer, WorldRankSnapshot>> LISTENERS =
            new CopyOnWriteArrayList<>();
    /**
     * Only read and written inside the synchronized initialize.
     */
    private static boolean initialized;

    private WorldRankManager() {
    }

    /**
     * Loads (or creates) the saved rank once the server has started, so the save file exists from
     * the first start on. Runs at most once.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Inside the initialized guard, so the commands register once however often initialize is
        // called.
        WorldRankCommands.register();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            final WorldRankSnapshot snapshot = snapshot(server);
            CydaroZenithRebalance.LOGGER.debug("World rank is {} (revision {}).",
                    snapshot.currentRank().displayName(), snapshot.revision());
        });
    }

    public static void registerChangeListener(final BiConsumer<MinecraftServer, WorldRankSnapshot> listener) {
        // Null listeners are rejected here, so the announce loop never meets one.
        LISTENERS.add(Objects.requireNonNull(listener, "listener"));
    }

    /**
     * Never null: without a server or before its overworld exists the world reads as Rank 0.
     */
    public static WorldRankSnapshot snapshot(final MinecraftServer server) {
        final State state = state(server);
        return state == null ? WorldRankSnapshot.INITIAL : state.snapshot();
    }

    /** Moves the world up one rank; at Rank 4 nothing changes. */
    public static WorldRankSnapshot advance(final MinecraftServer server) {
        final WorldRankSnapshot current = snapshot(server);
        // For example, at Rank 2 next is 3. At Rank 4 next is 5, which is not below 5, so the
        // current snapshot comes back without going through change: no log, no warning and no
        // listeners.
        final int next = current.currentRank().level() + 1;
        return next >= WorldRank.values().length ? current : setRank(server, WorldRank.fromLevel(next));
    }

    /** Puts the world back to Rank 0 and forgets every rank unlocked before. */
    public static WorldRankSnapshot reset(final MinecraftServer server) {
        return change(server, WorldRank.RANK_0, true);
    }

    /**
     * Sets the world to {@code rank}. Ranks unlocked earlier stay unlocked when the rank is
     * lowered; only {@link #reset} clears them.
     */
    public static WorldRankSnapshot setRank(final MinecraftServer server, final WorldRank rank) {
        return change(server, Objects.requireNonNull(rank, "rank"), false);
    }

    private static WorldRankSnapshot change(final MinecraftServer server, final WorldRank rank, final boolean clearUnlocked) {
        final State state = state(server);
        // Without an overworld nothing is stored, announced or sent to listeners.
        if (state == null) {
            return WorldRankSnapshot.INITIAL;
        }
        final ServerConfig config = ServerConfigManager.active();
        // Checked on every change, reset included; the stored state is left exactly as it was.
        if (!config.isEnabled(FeatureFlag.WORLD_PROGRESSION)) {
            CydaroZenithRebalance.LOGGER.warn("Ignored a world rank change to {} because {} is disabled.",
                    rank.displayName(), FeatureFlag.WORLD_PROGRESSION.jsonName());
            return state.snapshot();
        }
        final WorldRankSnapshot previous = state.snapshot();
        final WorldRankSnapshot updated = state.update(rank, clearUnlocked);
        // When update changed nothing it returns the same snapshot, so there is no log,
        // announcement or listener call, and revisions move only on real changes.
        if (updated.equals(previous)) {
            return updated;
        }
        CydaroZenithRebalance.LOGGER.info("World rank changed from {} to {} (revision {}).",
                previous.currentRank().displayName(), rank.displayName(), updated.revision());
        // Players see the announcement before any listener, such as the configuration sync, runs.
        announce(server, config, previous.currentRank(), rank);
        // Iteration sees the list as it stood when the loop began; a listener added during the
        // loop is first called on the next change.
        for (final BiConsumer<MinecraftServer, WorldRankSnapshot> listener : LISTENERS) {
            // One failing listener must not keep the others from seeing the change.
            try {
                listener.accept(server, updated);
            } catch (final RuntimeException exception) {
                CydaroZenithRebalance.LOGGER.error("A world rank listener failed.", exception);
            }
        }
        return updated;
    }

    private static void announce(final MinecraftServer server, final ServerConfig config,
                                 final WorldRank previous, final WorldRank current) {
        final String message;
        // Equal levels announce nothing. For example, reset at Rank 0 with older ranks unlocked
        // still changes the mask and the revision, but sends no message.
        if (current.level() > previous.level() && config.announcements().rankAdvancement()) {
            message = "The world has advanced to " + current.displayName() + ".";
        } else if (current.level() < previous.level() && config.announcements().rankReset()) {
            message = "The world has been reset to " + current.displayName() + ".";
        } else {
            return;
        }
        server.method_3760().method_14571().forEach(player ->
                player.method_7353(class_2561.method_43470(message), false));
    }

    /**
     * Stored once per server on the overworld, so every dimension shares one rank; null while the
     * overworld does not exist.
     */
    private static State state(final MinecraftServer server) {
        if (server == null) {
            return null;
        }
        final class_3218 overworld = server.method_30002();
        if (overworld == null) {
            return null;
        }
        return overworld.method_17983().method_17924(State::fromNbt, State::create, SAVE_KEY);
    }

    private static final class State extends class_18 {
        private static final int CURRENT_SCHEMA_VERSION = 1;

        /** Replaced whole on every change, so readers on any thread need no lock. */
        private volatile WorldRankSnapshot current = WorldRankSnapshot.INITIAL;

        private static State create() {
            final State state = new State();
            // Dirty at once, so a new world writes its rank on the first save.
            state.method_80();
            return state;
        }

        private static State fromNbt(final class_2487 nbt) {
            final State state = new State();
            final int level = nbt.method_10550("rank");
            WorldRank rank = WorldRank.RANK_0;
            // An out-of-range level falls back to Rank 0 rather than failing the world load.
            if (level < 0 || level >= WorldRank.values().length) {
                CydaroZenithRebalance.LOGGER.error("Stored world rank level {} is unknown; using Rank 0.", level);
            } else {
                rank = WorldRank.fromLevel(level);
            }
            // Bits beyond the known ranks are dropped; the snapshot adds the current rank's bit.
            state.current = new WorldRankSnapshot(rank, Math.max(0L, nbt.method_10537("revision")),
                    nbt.method_10550("unlocked_ranks") & ((1 << WorldRank.values().length) - 1));
            return state;
        }

        WorldRankSnapshot snapshot() {
            return current;
        }

        /**
         * Synchronized so two concurrent changes cannot both build on the same previous snapshot
         * and issue the same revision.
         */
        synchronized WorldRankSnapshot update(final WorldRank newRank, final boolean clearUnlocked) {
            final WorldRankSnapshot previous = current;
            // For example, at Rank 2 with mask 0b00111, setting Rank 1 keeps 0b00111 but the rank
            // differs, so the revision still rises. Resetting from Rank 3 with 0b01111 gives
            // 0b00001.
            final int newMask = (clearUnlocked ? 0 : previous.unlockedRankMask()) | (1 << newRank.level());
            if (newRank != previous.currentRank() || newMask != previous.unlockedRankMask()) {
                current = new WorldRankSnapshot(newRank, previous.revision() + 1, newMask);
                // Marked dirty only on a real change, so an unchanged state is not rewritten on
                // save.
                method_80();
            }
            return current;
        }

        @Override
        public class_2487 method_75(final class_2487 nbt) {
            // Read once, so every key written comes from one snapshot even if update runs during
            // the save.
            final WorldRankSnapshot snapshot = current;
            nbt.method_10569("schema_version", CURRENT_SCHEMA_VERSION);
            nbt.method_10569("rank", snapshot.currentRank().level());
            nbt.method_10544("revision", snapshot.revision());
            nbt.method_10569("unlocked_ranks", snapshot.unlockedRankMask());
            return nbt;
        }
    }
}
