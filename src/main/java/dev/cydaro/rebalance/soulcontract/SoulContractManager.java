/*
 * Keeps one server-wide store of Soul Contract records as the authority and mirrors each record
 * onto carrier data on the owner player and on the pet. Fabric hooks, registered once by
 * initialize, drive the lifecycle. The death hooks either veto an active pet's death or start the
 * pet's death after its owner dies. The load and join hooks reconcile carrier data against the
 * store. An end-of-tick pass retries pet deaths that are still pending. PENDING_LOADED_DEATHS is
 * static state shared by these paths; it maps a pet UUID to the ticks spent waiting and is cleared
 * when the server stops.
 */
package dev.cydaro.rebalance.soulcontract;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.focus.FocusEffectRuntime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7260;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** Owns runtime registration and all authoritative contract transitions. */
public final class SoulContractManager {
    /**
     * bind returns the first failed check in this order: feature flag, pet eligibility, then
     * ownership. After that it maps the store's own answer; carriers are written only for BOUND.
     */
    public enum BindOutcome {BOUND, FEATURE_DISABLED, INVALID_PET, NOT_OWNER, OWNER_ALREADY_BOUND, PET_ALREADY_BOUND}
    public enum RepairResult {REPAIRED, INVALID_PET, NOT_OWNER}

    /**
     * Number of ticks on which processPendingLoadedDeaths calls method_5768 before it escalates on
     * the next tick, so escalation happens on tick 6.
     */
    private static final int GRACEFUL_DEATH_ATTEMPTS = 5;
    /**
     * Waiting-tick count at which a pet that is still not removed is removed with field_26998. The
     * count starts at the first tick processed after the pet is queued.
     */
    private static final int FORCED_REMOVAL_AFTER_TICKS = 40;
    /**
     * Maps a pet UUID to the ticks processed so far, starting at 0. Insertion order fixes the
     * order in which the tick pass visits pets.
     */
    private static final Map<UUID, Integer> PENDING_LOADED_DEATHS = new LinkedHashMap<>();
    /**
     * Set only at the end of initialize, so a second call registers nothing and each event is
     * handled once.
     */
    private static boolean initialized;

    private SoulContractManager() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        SoulContractCommands.register();
        ServerLivingEntityEvents.ALLOW_DEATH.register(SoulContractManager::allowDeath);
        ServerLivingEntityEvents.AFTER_DEATH.register(SoulContractManager::afterDeath);
        // Only living entities can be contracted pets, so other entity types skip reconciliation.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof class_1309 living) {
                reconcilePet(living, world.method_8503());
            }
        });
        // An owner's carrier is rebuilt from the store on each join, because the store may have
        // changed while the player was offline.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> reconcileOwner(handler.field_14140, server));
        ServerTickEvents.END_SERVER_TICK.register(SoulContractManager::processPendingLoadedDeaths);
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SoulContractState.Snapshot snapshot = state(server).snapshot();
            CydaroZenithRebalance.LOGGER.info(
                    "Loaded {} Soul Contract record(s) at revision {}.",
                    snapshot.contracts().size(),
                    snapshot.revision()
            );
        });
        // The map is static and outlives a server instance, so it is emptied to keep pet ids from
        // carrying into the next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PENDING_LOADED_DEATHS.clear());
        initialized = true;
    }

    public static BindOutcome bind(class_3222 owner, class_1309 pet) {
        if (!enabled()) {
            return BindOutcome.FEATURE_DISABLED;
        }
        if (!isEligiblePet(pet)) {
            return BindOutcome.INVALID_PET;
        }
        // Ownership is checked against the owner's UUID through PetOwnershipResolver, not against
        // the carrier data.
        if (!PetOwnershipResolver.isOwnedBy(pet, owner.method_5667())) {
            return BindOutcome.NOT_OWNER;
        }
        // Throws NullPointerException if the owner is not attached to a server.
        MinecraftServer server = Objects.requireNonNull(owner.method_5682(), "owner server");
        // A fresh random id is drawn on each attempt, even when the store rejects the bind.
        UUID contractId = UUID.randomUUID();
        SoulContractState.BindResult result = state(server).bind(
                contractId,
                owner.method_5667(),
                pet.method_5667(),
                System.currentTimeMillis(),
                entityTypeId(pet),
                pet.method_5476().getString()
        );
        return switch (result) {
            case OWNER_ALREADY_BOUND -> BindOutcome.OWNER_ALREADY_BOUND;
            case PET_ALREADY_BOUND -> BindOutcome.PET_ALREADY_BOUND;
            // Carriers are stamped only after the store accepts the bind, so a rejected bind
            // leaves both entities' existing carrier data unchanged.
            case BOUND -> {
                setPetCarrier(pet, contractId, owner.method_5667());
                setOwnerCarrier(owner, contractId, pet.method_5667());
                CydaroZenithRebalance.LOGGER.info(
                        "Bound Soul Contract {} between owner {} and pet {} ({}).",
                        contractId,
                        owner.method_7334().getName(),
                        pet.method_5667(),
                        entityTypeId(pet)
                );
                yield BindOutcome.BOUND;
            }
        };
    }

    /**
     * Returns true only for a pet with an ACTIVE contract that is being removed for field_26998 or
     * field_26999. The lastSerializedTick argument is compared with the current tick of the
     * entity's world.
     */
    public static boolean shouldCancelRemoval(
            class_1309 entity,
            class_1297.class_5529 reason,
            long lastSerializedTick
    ) {
        if (!enabled() || entity.method_5682() == null) {
            return false;
        }
        Optional<SoulContractRecord> found = state(entity.method_5682()).findByPet(entity.method_5667());
        if (found.isEmpty() || found.get().status() != SoulContractStatus.ACTIVE) {
            return false;
        }
        // These three reasons are never cancelled, even for an active pet.
        if (reason == class_1297.class_5529.field_27000 || reason == class_1297.class_5529.field_27001
                || reason == class_1297.class_5529.field_27002) {
            return false;
        }
        // A discard in the same tick the entity was last serialized is let through.
        if (reason == class_1297.class_5529.field_26999
                && lastSerializedTick == entity.method_37908().method_8510()) {
            return false;
        }
        // Any reason not listed above also falls through to false.
        return reason == class_1297.class_5529.field_26998 || reason == class_1297.class_5529.field_26999;
    }

    /**
     * Acts only on field_26998. completePendingPetDeath itself does nothing unless the pet's
     * record is OWNER_DEATH_PENDING.
     */
    public static void afterRemoval(class_1309 entity, class_1297.class_5529 reason) {
        if (reason != class_1297.class_5529.field_26998 || entity.method_5682() == null) {
            return;
        }
        completePendingPetDeath(entity.method_5682(), entity);
    }

    /**
     * When the proposed target is a pet with an ACTIVE contract and redirection is configured,
     * returns either the owner or null. Null leaves the attacker with no target rather than the
     * pet. In every other case the proposed target is returned unchanged.
     */
    public static class_1309 redirectAggroTarget(class_1308 attacker, class_1309 proposedTarget) {
        if (!enabled() || proposedTarget == null || attacker.method_5682() == null) {
            return proposedTarget;
        }
        ServerConfig.SoulContractSettings settings = ServerConfigManager.active().soulContract();
        if (!settings.redirectAggroToOwner()) {
            return proposedTarget;
        }
        Optional<SoulContractRecord> found = state(attacker.method_5682()).findByPet(proposedTarget.method_5667());
        if (found.isEmpty() || found.get().status() != SoulContractStatus.ACTIVE) {
            return proposedTarget;
        }
        class_3222 owner = attacker.method_5682().method_3760().method_14602(found.get().ownerId());
        // Distance is compared against the squared maximum. For example, a maximum of 16 gives a
        // limit of 256, so an owner 17 blocks away (289) fails and the result is null.
        if (owner == null || !owner.method_5805() || owner.method_7337() || owner.method_7325()
                || owner.method_37908() != attacker.method_37908()
                || attacker.method_5858(owner) > settings.aggroRedirectMaximumDistance()
                * settings.aggroRedirectMaximumDistance()
                || !canRedirectAggroTo(attacker, owner)) {
            return null;
        }
        return owner;
    }

    /**
     * Overload for general entity targets: non-living targets pass through untouched.
     */
    public static class_1297 redirectAggroTarget(class_1308 attacker, class_1297 proposedTarget) {
        return proposedTarget instanceof class_1309 living
                ? redirectAggroTarget(attacker, living)
                : proposedTarget;
    }

    public static SoulContractState.Snapshot snapshot(MinecraftServer server) {
        return state(server).snapshot();
    }

    public static Optional<SoulContractRecord> findByOwner(MinecraftServer server, UUID ownerId) {
        return state(server).findByOwner(ownerId);
    }

    public static Optional<SoulContractRecord> findByPet(MinecraftServer server, UUID petId) {
        return state(server).findByPet(petId);
    }

    /**
     * Worlds are searched in method_3738 order and the first living match wins. An entity with the
     * same UUID that is not living is skipped and the search continues.
     */
    public static Optional<class_1309> findLoadedPet(MinecraftServer server, UUID petId) {
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(petId);
            if (entity instanceof class_1309 living) {
                return Optional.of(living);
            }
        }
        return Optional.empty();
    }

    /**
     * Ownership is checked before eligibility, so NOT_OWNER wins when both fail. Unlike bind, this
     * replaces any existing contract on either side instead of rejecting it, and it does not check
     * the feature flag.
     */
    public static RepairResult repair(
            MinecraftServer server,
            class_3222 owner,
            class_1309 pet
    ) {
        if (!PetOwnershipResolver.isOwnedBy(pet, owner.method_5667())) {
            return RepairResult.NOT_OWNER;
        }
        if (!isEligiblePet(pet)) {
            return RepairResult.INVALID_PET;
        }
        SoulContractState contractState = state(server);
        // Strips carrier data from the owner's previous pet and from the pet's previous owner, if
        // they are loaded, before forceBind replaces those records.
        contractState.findByOwner(owner.method_5667())
                .ifPresent(record -> clearLoadedPetCarrier(server, record.petId()));
        contractState.findByPet(pet.method_5667())
                .ifPresent(record -> clearLoadedOwnerCarrier(server, record.ownerId()));
        SoulContractRecord record = contractState.forceBind(
                UUID.randomUUID(),
                owner.method_5667(),
                pet.method_5667(),
                System.currentTimeMillis(),
                entityTypeId(pet),
                pet.method_5476().getString()
        );
        setPetCarrier(pet, record.contractId(), owner.method_5667());
        setOwnerCarrier(owner, record.contractId(), pet.method_5667());
        // A pet that was waiting to die under an old pending contract must not be killed by the
        // tick pass after being re-bound.
        PENDING_LOADED_DEATHS.remove(pet.method_5667());
        CydaroZenithRebalance.LOGGER.warn(
                "Administrator repaired Soul Contract {} for owner {} and pet {}.",
                record.contractId(),
                owner.method_7334().getName(),
                pet.method_5667()
        );
        return RepairResult.REPAIRED;
    }

    /**
     * The store is changed first, then carriers of loaded parties and any pending entry are
     * cleared. When no record matches, nothing else is touched. The two methods below follow the
     * same order.
     */
    public static Optional<SoulContractRecord> forceRemoveByOwner(MinecraftServer server, UUID ownerId) {
        Optional<SoulContractRecord> removed = state(server).removeByOwner(ownerId);
        removed.ifPresent(record -> clearRecordCarriers(server, record));
        return removed;
    }

    public static Optional<SoulContractRecord> forceRemoveByPet(MinecraftServer server, UUID petId) {
        Optional<SoulContractRecord> removed = state(server).removeByPet(petId);
        removed.ifPresent(record -> clearRecordCarriers(server, record));
        return removed;
    }

    public static Optional<SoulContractRecord> forceRemoveByContract(MinecraftServer server, UUID contractId) {
        Optional<SoulContractRecord> removed = state(server).removeByContract(contractId);
        removed.ifPresent(record -> clearRecordCarriers(server, record));
        return removed;
    }

    /**
     * Returning false vetoes the death. For a pet with an ACTIVE contract, every path returns
     * false: either FocusEffectRuntime revives it, or its health is reset and a recovery effect is
     * applied.
     */
    private static boolean allowDeath(class_1309 entity, class_1282 source, float amount) {
        if (!enabled() || entity.method_5682() == null) {
            return true;
        }
        Optional<SoulContractRecord> contract = state(entity.method_5682()).findByPet(entity.method_5667());
        if (contract.isEmpty() || contract.get().status() != SoulContractStatus.ACTIVE) {
            return true;
        }
        if (FocusEffectRuntime.tryRevive(entity)) {
            return false;
        }
        ServerConfig.SoulContractSettings settings = ServerConfigManager.active().soulContract();
        // The health is clamped between 0.01 and the configured floor. With method_6063 at 20 and
        // a floor of 4 the pet keeps 4; with method_6063 at 0 it gets 0.01, so the value stays
        // above zero.
        float protectedHealth = (float) Math.min(
                Math.max(0.01D, entity.method_6063()),
                settings.protectedHealthFloor()
        );
        entity.method_6033(protectedHealth);
        // A duration of zero or less skips the effect and keeps only the health reset.
        if (settings.recoveryDurationTicks() > 0) {
            entity.method_6092(new class_1293(
                    class_1294.field_5924,
                    settings.recoveryDurationTicks(),
                    settings.recoveryAmplifier(),
                    false,
                    true,
                    true
            ));
        }
        return false;
    }

    /**
     * Runs two independent checks: one on the dying entity as a pet, and one on it as an owner.
     */
    private static void afterDeath(class_1309 entity, class_1282 source) {
        MinecraftServer server = entity.method_5682();
        if (server == null) {
            return;
        }
        Optional<SoulContractRecord> petContract = state(server).findByPet(entity.method_5667());
        if (petContract.isPresent()) {
            SoulContractRecord record = petContract.get();
            // A pending contract keeps its record and queues the pet for the tick pass, which
            // completes the death. Any other status drops the record and clears both carriers.
            if (record.status() == SoulContractStatus.OWNER_DEATH_PENDING && enabled()) {
                PENDING_LOADED_DEATHS.putIfAbsent(record.petId(), 0);
            } else {
                state(server).removeByPet(entity.method_5667());
                PENDING_LOADED_DEATHS.remove(record.petId());
                clearRecordCarriers(server, record);
            }
            // The status comes from the record read before removal, so an ACTIVE pet that still
            // died is logged after its record is gone.
            if (record.status() == SoulContractStatus.ACTIVE && enabled()) {
                CydaroZenithRebalance.LOGGER.error(
                        "Contracted pet {} died while owner {} was alive; the link was cleaned safely.",
                        record.petId(),
                        record.ownerId()
                );
            }
        }
        if (entity instanceof class_3222 owner && enabled()) {
            // markOwnerDeath returns a record only when the owner had a contract. The record turns
            // pending here, and the pet's death is requested right away if the pet is loaded.
            Optional<SoulContractRecord> pending = state(server)
                    .markOwnerDeath(owner.method_5667(), System.currentTimeMillis());
            if (pending.isPresent()) {
                SoulContractRecord record = pending.get();
                owner.method_7353(
                        class_2561.method_43469("message.cydaro_rebalance.soul_contract.owner_death", record.petName())
                                .method_27692(class_124.field_1079),
                        false
                );
                requestPendingPetDeath(server, record);
            }
        }
    }

    /**
     * The store wins over carrier data. A pet found in the store gets its type and name refreshed
     * and its carrier re-stamped. Otherwise the carried ids are used to transfer the contract to
     * this pet under its new UUID, or they are cleared.
     */
    private static void reconcilePet(class_1309 entity, MinecraftServer server) {
        SoulContractState contractState = state(server);
        Optional<SoulContractRecord> authoritative = contractState.findByPet(entity.method_5667());
        SoulContractPetCarrier carrier = (SoulContractPetCarrier) entity;
        if (authoritative.isPresent()) {
            SoulContractRecord record = authoritative.get();
            // If updatePetDetails returns empty, the record found before the update is used
            // instead.
            activateLoadedRecord(entity, server, contractState.updatePetDetails(
                    entity.method_5667(),
                    entityTypeId(entity),
                    entity.method_5476().getString()
            ).orElse(record));
            return;
        }
        Optional<UUID> carriedContractId = carrier.cydaroRebalance$getSoulContractId();
        Optional<UUID> carriedOwnerId = carrier.cydaroRebalance$getSoulContractOwnerId();
        // An entity that carries no contract data needs no work.
        if (carriedContractId.isEmpty() && carriedOwnerId.isEmpty()) {
            return;
        }
        // A transfer is only considered when both carried ids are present.
        if (carriedContractId.isPresent() && carriedOwnerId.isPresent()) {
            Optional<SoulContractRecord> byContract = contractState.findByContract(carriedContractId.get());
            if (byContract.isPresent()) {
                SoulContractRecord existing = byContract.get();
                Optional<UUID> resolvedOwner = PetOwnershipResolver.ownerUuid(entity);
                // The carried owner must equal the record's owner, and the owner resolved from the
                // entity must be absent or equal to it. For example, a resolved owner that differs
                // from the record's owner blocks the transfer.
                boolean matchingOwner = existing.ownerId().equals(carriedOwnerId.get())
                        && (resolvedOwner.isEmpty() || resolvedOwner.get().equals(existing.ownerId()));
                // The record's current pet must not be loaded in any world, so a duplicate cannot
                // take over the contract while the original still exists.
                boolean originalPetAbsent = findLoadedPet(server, existing.petId()).isEmpty();
                if (matchingOwner && originalPetAbsent) {
                    SoulContractState.TransferResult transfer = contractState.transferPetIdentity(
                            existing.contractId(),
                            existing.petId(),
                            entity.method_5667(),
                            entityTypeId(entity),
                            entity.method_5476().getString()
                    );
                    if (transfer.status() == SoulContractState.TransferStatus.TRANSFERRED) {
                        SoulContractRecord transferred = transfer.record();
                        // The owner's carrier is cleared first, then re-stamped with the new pet
                        // id if the owner is online.
                        clearLoadedOwnerCarrier(server, transferred.ownerId());
                        class_3222 owner = server.method_3760().method_14602(transferred.ownerId());
                        if (owner != null) {
                            setOwnerCarrier(owner, transferred.contractId(), transferred.petId());
                        }
                        // The old pet id's pending entry is dropped; activateLoadedRecord
                        // re-queues the new id when the contract is still pending.
                        PENDING_LOADED_DEATHS.remove(existing.petId());
                        CydaroZenithRebalance.LOGGER.info(
                                "Transferred Soul Contract {} from captured pet UUID {} to restored UUID {} ({}).",
                                transferred.contractId(),
                                existing.petId(),
                                transferred.petId(),
                                transferred.petTypeId()
                        );
                        activateLoadedRecord(entity, server, transferred);
                        return;
                    }
                }
            }
        }
        // Reached when a carried id is missing, the contract is unknown, the owner does not match,
        // the original pet is still loaded, or the transfer does not report TRANSFERRED.
        CydaroZenithRebalance.LOGGER.warn(
                "Cleared orphaned, duplicated, or corrupted Soul Contract NBT from entity {} ({}).",
                entity.method_5667(),
                entityTypeId(entity)
        );
        carrier.cydaroRebalance$clearSoulContract();
    }

    /**
     * Stamps the pet's carrier from the record and, if the owner already died, schedules the pet's
     * death.
     */
    private static void activateLoadedRecord(
            class_1309 entity,
            MinecraftServer server,
            SoulContractRecord record
    ) {
        setPetCarrier(entity, record.contractId(), record.ownerId());
        if (record.status() == SoulContractStatus.OWNER_DEATH_PENDING && enabled()) {
            // Run the pending death as a separate server task rather than during the load event.
            server.execute(() -> requestPendingPetDeath(server, record));
        }
    }

    /**
     * Missing store data clears the owner's carrier, so a contract removed while the owner was
     * offline does not linger on the player.
     */
    private static void reconcileOwner(class_3222 owner, MinecraftServer server) {
        Optional<SoulContractRecord> authoritative = state(server).findByOwner(owner.method_5667());
        if (authoritative.isPresent()) {
            SoulContractRecord record = authoritative.get();
            setOwnerCarrier(owner, record.contractId(), record.petId());
            // Only informs the owner here; the pet's death is driven by pet loading and the tick
            // pass.
            if (record.status() == SoulContractStatus.OWNER_DEATH_PENDING) {
                owner.method_7353(
                        class_2561.method_43469("message.cydaro_rebalance.soul_contract.pending_death", record.petName())
                                .method_27692(class_124.field_1061),
                        false
                );
            }
        } else {
            ((SoulContractOwnerCarrier) owner).cydaroRebalance$clearOwnedSoulContract();
        }
    }

    /**
     * Does nothing unless the feature is on, the record is pending and the pet is loaded. The pet
     * is queued before method_5768 is called, so if that attempt is vetoed the tick pass keeps
     * retrying.
     */
    private static void requestPendingPetDeath(MinecraftServer server, SoulContractRecord record) {
        if (!enabled() || record.status() != SoulContractStatus.OWNER_DEATH_PENDING) {
            return;
        }
        Optional<class_1309> loaded = findLoadedPet(server, record.petId());
        if (loaded.isEmpty()) {
            return;
        }
        class_1309 pet = loaded.get();
        PENDING_LOADED_DEATHS.putIfAbsent(pet.method_5667(), 0);
        if (pet.method_5805()) {
            pet.method_5768();
        }
        // Completes at once when the pet is already removed, instead of waiting a tick.
        if (pet.method_31481()) {
            completePendingPetDeath(server, pet);
        }
    }

    /**
     * Iterates over a copy because completePendingPetDeath and the removals below change the live
     * map during the loop.
     */
    private static void processPendingLoadedDeaths(MinecraftServer server) {
        if (PENDING_LOADED_DEATHS.isEmpty() || !enabled()) {
            return;
        }
        for (Map.Entry<UUID, Integer> entry : new ArrayList<>(PENDING_LOADED_DEATHS.entrySet())) {
            UUID petId = entry.getKey();
            Optional<SoulContractRecord> record = state(server).findByPet(petId);
            // An entry whose contract is gone or no longer pending is dropped without touching the
            // pet.
            if (record.isEmpty() || record.get().status() != SoulContractStatus.OWNER_DEATH_PENDING) {
                PENDING_LOADED_DEATHS.remove(petId);
                continue;
            }
            Optional<class_1309> loaded = findLoadedPet(server, petId);
            // An unloaded pet is dropped from the queue; when it loads, reconcilePet calls
            // activateLoadedRecord, which schedules the death again.
            if (loaded.isEmpty()) {
                PENDING_LOADED_DEATHS.remove(petId);
                continue;
            }
            class_1309 pet = loaded.get();
            if (pet.method_31481()) {
                completePendingPetDeath(server, pet);
                continue;
            }
            // With a stored count of 0 this is 1. Counts 1 to 5 call method_5768, count 6 sets
            // health to 0 and calls method_6078, counts 7 to 39 only wait, and count 40 or more
            // forces removal.
            int elapsedTicks = entry.getValue() + 1;
            if (pet.method_5805() && elapsedTicks <= GRACEFUL_DEATH_ATTEMPTS) {
                pet.method_5768();
            } else if (pet.method_5805() && elapsedTicks == GRACEFUL_DEATH_ATTEMPTS + 1) {
                CydaroZenithRebalance.LOGGER.warn(
                        "Escalating pending Soul Contract death for pet {} after {} canceled attempts.",
                        petId,
                        GRACEFUL_DEATH_ATTEMPTS
                );
                pet.method_6033(0.0F);
                pet.method_6078(pet.method_48923().method_51847());
            }
            if (!pet.method_31481() && elapsedTicks >= FORCED_REMOVAL_AFTER_TICKS) {
                CydaroZenithRebalance.LOGGER.warn(
                        "Forcing removal of pending Soul Contract pet {} after its death did not complete.",
                        petId
                );
                pet.method_5650(class_1297.class_5529.field_26998);
            }
            // Rewriting an existing key keeps its place in the LinkedHashMap order.
            if (pet.method_31481()) {
                completePendingPetDeath(server, pet);
            } else {
                PENDING_LOADED_DEATHS.put(petId, elapsedTicks);
            }
        }
    }

    /**
     * Acts only on a pending record. It removes the record, falling back to the found record if
     * removal returns empty, then clears the queue entry and both carriers.
     */
    private static void completePendingPetDeath(MinecraftServer server, class_1309 pet) {
        Optional<SoulContractRecord> found = state(server).findByPet(pet.method_5667());
        if (found.isEmpty() || found.get().status() != SoulContractStatus.OWNER_DEATH_PENDING) {
            return;
        }
        SoulContractRecord record = state(server).removeByPet(pet.method_5667()).orElse(found.get());
        PENDING_LOADED_DEATHS.remove(record.petId());
        ((SoulContractPetCarrier) pet).cydaroRebalance$clearSoulContract();
        clearLoadedOwnerCarrier(server, record.ownerId());
        CydaroZenithRebalance.LOGGER.info(
                "Completed pending Soul Contract death {} for pet {} ({}).",
                record.contractId(),
                record.petId(),
                record.petTypeId()
        );
    }

    /**
     * Players are never eligible. An eligible entity must pass method_5805, must not pass
     * method_31481, must have its type id allowed by config, and must have a resolvable owner.
     */
    private static boolean isEligiblePet(class_1309 entity) {
        if (entity instanceof class_1657 || !entity.method_5805() || entity.method_31481()) {
            return false;
        }
        String entityType = entityTypeId(entity);
        return ServerConfigManager.active().soulContract().allowsEntityType(entityType)
                && PetOwnershipResolver.ownerUuid(entity).isPresent();
    }

    /**
     * class_7260 attackers use their own check; any other attacker must pass both checks.
     */
    private static boolean canRedirectAggroTo(class_1308 attacker, class_3222 owner) {
        if (attacker instanceof class_7260 warden) {
            return warden.method_42206(owner);
        }
        return attacker.method_18395(owner)
                && attacker.method_5985().method_6369(owner);
    }

    /**
     * Registry id string of the entity's type. It is used for the config allowlist, the stored
     * records and log lines.
     */
    private static String entityTypeId(class_1309 entity) {
        return class_7923.field_41177.method_10221(entity.method_5864()).toString();
    }

    /**
     * Read from the active config on every call, so a config change takes effect on the next event
     * without re-registering anything.
     */
    private static boolean enabled() {
        return ServerConfigManager.active().isEnabled(FeatureFlag.SOUL_CONTRACT);
    }

    /**
     * Every call resolves the store through the overworld, so all dimensions share one record set.
     * The store is built by fromNbt or createNew under SAVE_KEY. Throws NullPointerException if
     * the server or its overworld is null.
     */
    private static SoulContractState state(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        class_3218 overworld = Objects.requireNonNull(server.method_30002(), "server overworld");
        return overworld.method_17983().method_17924(
                SoulContractState::fromNbt,
                SoulContractState::createNew,
                SoulContractState.SAVE_KEY
        );
    }

    private static void setPetCarrier(class_1309 pet, UUID contractId, UUID ownerId) {
        ((SoulContractPetCarrier) pet).cydaroRebalance$setSoulContract(contractId, ownerId);
    }

    private static void setOwnerCarrier(class_3222 owner, UUID contractId, UUID petId) {
        ((SoulContractOwnerCarrier) owner).cydaroRebalance$setOwnedSoulContract(contractId, petId);
    }

    /**
     * Clears only entities that are loaded or online. Others keep stale carrier data until
     * reconcilePet or reconcileOwner removes it when they next load or join.
     */
    private static void clearRecordCarriers(MinecraftServer server, SoulContractRecord record) {
        clearLoadedPetCarrier(server, record.petId());
        clearLoadedOwnerCarrier(server, record.ownerId());
        PENDING_LOADED_DEATHS.remove(record.petId());
    }

    /**
     * A pet in an unloaded chunk is left as is and is cleaned up by reconcilePet when it loads.
     */
    private static void clearLoadedPetCarrier(MinecraftServer server, UUID petId) {
        findLoadedPet(server, petId).ifPresent(pet ->
                ((SoulContractPetCarrier) pet).cydaroRebalance$clearSoulContract());
    }

    /**
     * An offline owner is left as is and is cleaned up by reconcileOwner on join.
     */
    private static void clearLoadedOwnerCarrier(MinecraftServer server, UUID ownerId) {
        class_3222 owner = server.method_3760().method_14602(ownerId);
        if (owner != null) {
            ((SoulContractOwnerCarrier) owner).cydaroRebalance$clearOwnedSoulContract();
        }
    }
}
