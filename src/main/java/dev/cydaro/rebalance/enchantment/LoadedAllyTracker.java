/*
 * Keeps a UUID-keyed map of loaded living entities, fed by load and unload events, and mirrors
 * each change into AllyLocationIndex. A death removes the index entry, and a server stop clears
 * the map. Queries skip entries that are flagged removed or fail the alive check. initialize()
 * must run before queries return anything.
 */
package dev.cydaro.rebalance.enchantment;

import dev.cydaro.rebalance.focus.AllyLocationIndex;
import dev.cydaro.rebalance.soulcontract.PetOwnershipResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

/** Tracks currently loaded living entities by UUID and keeps the ally location index in sync. */
public final class LoadedAllyTracker {
    /**
     * Shared across all worlds, and iterated in insertion order, so ownedBy lists allies in the
     * order they were loaded.
     */
    private static final Map<UUID, class_1309> LOADED_LIVING_ENTITIES = new LinkedHashMap<>();

    private static boolean initialized;

    private LoadedAllyTracker() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof class_1309 livingEntity) {
                // An entity that is already dead when loaded is not stored, and any stale index
                // entry for it is dropped.
                if (livingEntity.method_5805()) {
                    LOADED_LIVING_ENTITIES.put(livingEntity.method_5667(), livingEntity);
                    AllyLocationIndex.update(livingEntity, world);
                } else {
                    AllyLocationIndex.remove(world.method_8503(), livingEntity.method_5667());
                }
            }
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof class_1309 livingEntity) {
                // For the two listed removal reasons the index entry is deleted. For any other
                // reason, or none, the index is refreshed with the entity instead.
                if (livingEntity.method_35049() == class_1297.class_5529.field_26998
                    || livingEntity.method_35049() == class_1297.class_5529.field_26999) {
                    AllyLocationIndex.remove(world.method_8503(), livingEntity.method_5667());
                } else {
                    AllyLocationIndex.update(livingEntity, world);
                }
                // The two-argument remove deletes the entry only while it still maps to this
                // instance, so a newer entity loaded under the same UUID stays tracked.
                LOADED_LIVING_ENTITIES.remove(livingEntity.method_5667(), livingEntity);
            }
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // The index removal needs a server, so it is skipped when the entity returns none.
            if (entity.method_5682() != null) {
                AllyLocationIndex.remove(entity.method_5682(), entity.method_5667());
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LOADED_LIVING_ENTITIES.clear());
        initialized = true;
    }

    public static List<class_1309> ownedBy(UUID ownerId) {
        List<class_1309> allies = new ArrayList<>();
        // This is a linear scan over every loaded living entity, with ownership decided by
        // PetOwnershipResolver.
        for (class_1309 entity : LOADED_LIVING_ENTITIES.values()) {
            if (!entity.method_31481()
                && entity.method_5805()
                && PetOwnershipResolver.isOwnedBy(entity, ownerId)) {
                allies.add(entity);
            }
        }
        return allies;
    }

    public static class_1309 find(UUID allyId) {
        class_1309 entity = LOADED_LIVING_ENTITIES.get(allyId);
        // The result is null when the UUID is unknown or the stored entity was removed or is no
        // longer alive.
        return entity != null && !entity.method_31481() && entity.method_5805() ? entity : null;
    }
}
