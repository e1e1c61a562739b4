/*
 * Regroups a player's allies in two stages. regroup teleports loaded, following allies into a ring
 * around the owner at once, then queues index records for following allies that are not loaded.
 * The server-tick handler works through that shared queue: it teleports allies that have appeared,
 * requests chunks for the rest, and drops entries whose owner is gone or that outlive the recovery
 * window. initialize must run once so the tick and stop handlers exist; without it, queued entries
 * are never processed.
 */
package dev.cydaro.rebalance.compat.goety.focus;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.enchantment.LoadedAllyTracker;
import dev.cydaro.rebalance.focus.AllyLocationIndex;
import dev.cydaro.rebalance.focus.AllyLocationRecord;
import dev.cydaro.rebalance.soulcontract.PetOwnershipResolver;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.dimension.v1.FabricDimensions;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_5454;
import net.minecraft.server.MinecraftServer;

/** Owns both immediate regrouping and bounded recovery for unloaded allies. */
public final class RegroupManager {
    /**
     * age rises once per tick and an entry is dropped when it exceeds this value, so recovery
     * lasts about 200 ticks, roughly ten seconds at twenty ticks per second.
     */
    private static final int MAXIMUM_RECOVERY_TICKS = 200;
    /**
     * This is a budget shared by every pending entry in one tick, so at most one new chunk request
     * is issued per tick.
     */
    private static final int CHUNK_LOADS_PER_TICK = 1;
    /**
     * Keyed by ally id, so a second regroup for the same ally replaces its entry with a fresh age
     * and no chunk request, but keeps its place in insertion order. That order decides which entry
     * gets the chunk budget first.
     */
    private static final Map<UUID, PendingRegroup> PENDING_BY_ALLY = new LinkedHashMap<>();
    private static boolean initialized;

    private RegroupManager() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }

        ServerTickEvents.END_SERVER_TICK.register(RegroupManager::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PENDING_BY_ALLY.clear());
        initialized = true;
    }

    /**
     * The loop adds every loaded ally to handled, including ones that are not following, so their
     * index records are never queued. slot carries on from the teleported allies into the queue:
     * with three allies teleported at slots 0 to 2, the first queued ally gets slot 3.
     */
    public static RegroupResult regroup(class_3222 owner) {
        MinecraftServer server = owner.method_5682();
        if (server == null) {
            return new RegroupResult(0, 0);
        }

        Set<UUID> handled = new HashSet<>();
        int teleported = 0;
        int slot = 0;
        for (class_1309 ally : FocusAllies.loaded(owner.method_5667())) {
            handled.add(ally.method_5667());
            if (!FocusAllies.isFollowing(ally)) {
                continue;
            }
            teleportToOwner(ally, owner, slot++);
            teleported++;
        }

        int queued = 0;
        for (AllyLocationRecord record : AllyLocationIndex.recordsForOwner(server, owner.method_5667())) {
            if (handled.contains(record.allyId()) || !record.following()) {
                continue;
            }
            PENDING_BY_ALLY.put(record.allyId(), new PendingRegroup(record, owner.method_5667(), slot++));
            queued++;
        }
        return new RegroupResult(teleported, queued);
    }

    /**
     * Turning the feature off empties the queue on the next tick.
     */
    private static void tick(MinecraftServer server) {
        if (!enabled()) {
            PENDING_BY_ALLY.clear();
            return;
        }

        int chunkLoads = 0;
        Iterator<Map.Entry<UUID, PendingRegroup>> iterator = PENDING_BY_ALLY.entrySet().iterator();
        while (iterator.hasNext()) {
            PendingRegroup pending = iterator.next().getValue();
            class_3222 owner = server.method_3760().method_14602(pending.ownerId);
            if (owner == null || !owner.method_5805()) {
                iterator.remove();
                continue;
            }

            class_1309 loaded = findLoadedAlly(server, pending.record.allyId());
            if (loaded != null) {
                // The ally is loaded but has changed owner or stopped following. Its index record
                // is refreshed from its current state, and it is dropped without moving.
                if (!PetOwnershipResolver.isOwnedBy(loaded, pending.ownerId) || !FocusAllies.isFollowing(loaded)) {
                    AllyLocationIndex.update(loaded, (class_3218) loaded.method_37908());
                    iterator.remove();
                    continue;
                }
                teleportToOwner(loaded, owner, pending.slot);
                iterator.remove();
                continue;
            }

            // Each entry requests its chunk once. Entries past the per-tick budget wait for a
            // later tick, but their age still advances below.
            if (!pending.chunkRequested && chunkLoads < CHUNK_LOADS_PER_TICK) {
                class_3218 world = findWorld(server, pending.record.dimensionId());
                if (world == null) {
                    iterator.remove();
                    continue;
                }
                class_2338 source = new class_2338(pending.record.blockX(), pending.record.blockY(), pending.record.blockZ());
                class_1923 sourceChunk = new class_1923(source);
                // The chunk at the recorded block position is requested so that the ally stored
                // there can load and be found by findLoadedAlly on a later tick.
                world.method_14178().method_17297(class_3230.field_19280, sourceChunk, 3, source);
                world.method_8497(sourceChunk.field_9181, sourceChunk.field_9180);
                pending.chunkRequested = true;
                chunkLoads++;
            }

            pending.age++;
            // Reaching this point means the ally was not found this tick; after the 201st such
            // tick the entry is logged at debug level and dropped.
            if (pending.age > MAXIMUM_RECOVERY_TICKS) {
                CydaroZenithRebalance.LOGGER.debug(
                        "Regroup could not find indexed ally {} in {} at {}, {}, {}.",
                        pending.record.allyId(),
                        pending.record.dimensionId(),
                        pending.record.blockX(),
                        pending.record.blockY(),
                        pending.record.blockZ());
                iterator.remove();
            }
        }
    }

    /**
     * The tracker lookup comes first. Otherwise every world is searched by id, and an entity is
     * returned only if it is a class_1309 and passes both liveness checks.
     */
    private static class_1309 findLoadedAlly(MinecraftServer server, UUID allyId) {
        class_1309 tracked = LoadedAllyTracker.find(allyId);
        if (tracked != null) {
            return tracked;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(allyId);
            if (entity instanceof class_1309 livingEntity && livingEntity.method_5805() && !livingEntity.method_31481()) {
                return livingEntity;
            }
        }
        return null;
    }

    /**
     * Matches the string form of each world's id against the recorded dimension id; returning null
     * makes the caller drop the entry.
     */
    private static class_3218 findWorld(MinecraftServer server, String dimensionId) {
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().toString().equals(dimensionId)) {
                return world;
            }
        }
        return null;
    }

    /**
     * Slot 0 lands 1.5 blocks from the owner at angle 0. Slot 9 is in ring 1 at position 1, so the
     * angle is π/4 and the distance 2.25, an offset of about 1.59 on each horizontal axis. Each
     * position is raised 0.1 above the owner.
     */
    private static void teleportToOwner(class_1309 ally, class_3222 owner, int slot) {
        // Allies are placed in rings of eight around the owner.
        int ring = Math.max(0, slot) / 8;
        int positionInRing = Math.max(0, slot) % 8;
        double angle = positionInRing * (Math.PI / 4.0D);
        double distance = 1.5D + ring * 0.75D;
        class_243 destination = owner.method_19538().method_1031(Math.cos(angle) * distance, 0.1D, Math.sin(angle) * distance);
        ally.method_5848();
        ally.method_18799(class_243.field_1353);
        // In the owner's world the position is set directly; otherwise FabricDimensions moves the
        // ally across worlds and gives it the owner's yaw and pitch.
        if (ally.method_37908() == owner.method_37908()) {
            ally.method_5859(destination.field_1352, destination.field_1351, destination.field_1350);
        } else {
            FabricDimensions.teleport(ally, (class_3218) owner.method_37908(), new class_5454(
                    destination, class_243.field_1353, owner.method_36454(), owner.method_36455()));
        }
    }

    /**
     * Both the global feature flag and the regroup setting must be on.
     */
    private static boolean enabled() {
        return ServerConfigManager.active().isEnabled(FeatureFlag.GOETY_FOCUSES)
                && ServerConfigManager.active().goetyFocuses().regroupEnabled();
    }

    public record RegroupResult(int teleported, int queuedForRecovery) {
    }

    /**
     * record, ownerId and slot are fixed when the entry is queued; chunkRequested and age change
     * on each tick the entry survives.
     */
    private static final class PendingRegroup {
        private final AllyLocationRecord record;
        private final UUID ownerId;
        private final int slot;
        private boolean chunkRequested;
        private int age;

        private PendingRegroup(AllyLocationRecord record, UUID ownerId, int slot) {
            this.record = record;
            this.ownerId = ownerId;
            this.slot = slot;
        }
    }
}
