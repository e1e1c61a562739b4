/*
 * Holds every Soul Contract in two maps, owner to record and pet to owner, and keeps them in step.
 * All changes go through put or the internal remove helpers, and each effective change then calls
 * changed(), which bumps the revision and calls method_80. Every public method is synchronized, so
 * the two maps are never seen half-updated through them. fromNbt rebuilds the state and drops
 * corrupt or duplicate entries, and method_75 writes it back with the same keys.
 */
package dev.cydaro.rebalance.soulcontract;

import dev.cydaro.rebalance.CydaroZenithRebalance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * Authoritative Soul Contract saved data. Both lookup directions are constrained by this object:
 * an owner has at most one companion and a companion belongs to only one contract.
 */
public final class SoulContractState extends class_18 {
    public static final String SAVE_KEY = "cydaro_rebalance_soul_contracts";
    /**
     * method_75 writes this value, and fromNbt flags a rewrite when the stored value differs; a
     * missing key reads as 0.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * The primary index. LinkedHashMap keeps binding order for snapshots and saves, and re-putting
     * an existing owner keeps that owner's position.
     */
    private final Map<UUID, SoulContractRecord> byOwner = new LinkedHashMap<>();
    /**
     * The reverse index: each value is a key of byOwner whose record holds this pet id as its key.
     */
    private final Map<UUID, UUID> ownerByPet = new LinkedHashMap<>();
    /**
     * The count goes up once per effective change, never on rejected or no-op calls, and is
     * exposed through Snapshot.
     */
    private long revision;

    /**
     * Construction is private, so instances come only from createNew or fromNbt.
     */
    private SoulContractState(long revision) {
        this.revision = Math.max(0L, revision);
    }

    public static SoulContractState createNew() {
        final SoulContractState state = new SoulContractState(0L);
        state.method_80();
        return state;
    }

    public static SoulContractState fromNbt(class_2487 nbt) {
        int schemaVersion = nbt.method_10545("schema_version")
                ? nbt.method_10550("schema_version") : 0;
        SoulContractState state = new SoulContractState(Math.max(0L, nbt.method_10537("revision")));
        boolean rewrite = schemaVersion != CURRENT_SCHEMA_VERSION || nbt.method_10537("revision") < 0L;
        class_2499 contracts = nbt.method_10554("contracts", 10);
        for (int index = 0; index < contracts.size(); index++) {
            class_2487 entry = contracts.method_10602(index);
            Optional<SoulContractRecord> decoded = decodeEntry(entry);
            if (decoded.isEmpty()) {
                rewrite = true;
                continue;
            }
            SoulContractRecord record = decoded.get();
            // The first entry wins. For example, if A(owner1, petX) loads first, a later B(owner2,
            // petX) is dropped because petX is already indexed.
            if (state.byOwner.containsKey(record.ownerId()) || state.ownerByPet.containsKey(record.petId())) {
                CydaroZenithRebalance.LOGGER.error(
                        "Ignored duplicate Soul Contract saved-data entry {} for owner {} and pet {}.",
                        record.contractId(), record.ownerId(), record.petId());
                rewrite = true;
                continue;
            }
            state.put(record);
        }
        // After any dropped entry, schema mismatch or bad revision, method_80 is called so the
        // recovered form gets written back.
        if (rewrite) {
            state.method_80();
            CydaroZenithRebalance.LOGGER.warn(
                    "Recovered Soul Contract saved data from schema {} with {} valid contract(s).",
                    schemaVersion, state.byOwner.size());
        }
        return state;
    }

    public synchronized Snapshot snapshot() {
        // The values are copied while the lock is held, and Snapshot copies them again into an
        // unmodifiable list.
        return new Snapshot(revision, new ArrayList<>(byOwner.values()));
    }

    public synchronized Optional<SoulContractRecord> findByOwner(UUID ownerId) {
        return Optional.ofNullable(byOwner.get(ownerId));
    }

    public synchronized Optional<SoulContractRecord> findByPet(UUID petId) {
        UUID ownerId = ownerByPet.get(petId);
        // The pet lookup goes through the reverse index and then the primary map.
        return ownerId == null ? Optional.empty() : Optional.ofNullable(byOwner.get(ownerId));
    }

    public synchronized Optional<SoulContractRecord> findByContract(UUID contractId) {
        // Contract ids have no index, so this does a linear scan over all contracts.
        return byOwner.values().stream().filter(record -> record.contractId().equals(contractId)).findFirst();
    }

    public synchronized BindResult bind(
            UUID contractId,
            UUID ownerId,
            UUID petId,
            long nowEpochMillis,
            String petTypeId,
            String petName) {
        // The owner is checked before the pet, so when both are taken the result is
        // OWNER_ALREADY_BOUND. A rejection changes nothing and leaves the revision as it was.
        if (byOwner.containsKey(ownerId)) {
            return BindResult.OWNER_ALREADY_BOUND;
        }
        if (ownerByPet.containsKey(petId)) {
            return BindResult.PET_ALREADY_BOUND;
        }
        put(new SoulContractRecord(contractId, ownerId, petId, SoulContractStatus.ACTIVE,
                nowEpochMillis, 0L, petTypeId, petName));
        changed();
        return BindResult.BOUND;
    }

    /** Replaces any existing contract of the owner and of the pet with a new active one. */
    public synchronized SoulContractRecord forceBind(
            UUID contractId,
            UUID ownerId,
            UUID petId,
            long nowEpochMillis,
            String petTypeId,
            String petName) {
        // This can remove two contracts. For example, if owner1 has petA and owner2 has petB,
        // forceBind(owner1, petB) removes both, and owner2 is left with no contract. The revision
        // still rises by only one.
        removeByOwnerInternal(ownerId);
        removeByPetInternal(petId);
        SoulContractRecord created = new SoulContractRecord(contractId, ownerId, petId,
                SoulContractStatus.ACTIVE, nowEpochMillis, 0L, petTypeId, petName);
        put(created);
        changed();
        return created;
    }

    public synchronized Optional<SoulContractRecord> markOwnerDeath(UUID ownerId, long nowEpochMillis) {
        SoulContractRecord current = byOwner.get(ownerId);
        if (current == null) {
            return Optional.empty();
        }
        // A repeated death report returns the current record unchanged, without bumping the
        // revision. The pet index stays untouched because the pet id does not change.
        if (current.status() == SoulContractStatus.OWNER_DEATH_PENDING) {
            return Optional.of(current);
        }
        SoulContractRecord pending = current.pendingOwnerDeath(nowEpochMillis);
        byOwner.put(ownerId, pending);
        changed();
        return Optional.of(pending);
    }

    public synchronized Optional<SoulContractRecord> updatePetDetails(
            UUID petId,
            String petTypeId,
            String petName) {
        // findByPet locks the same monitor again, which Java's reentrant synchronized allows.
        Optional<SoulContractRecord> found = findByPet(petId);
        if (found.isEmpty()) {
            return Optional.empty();
        }
        SoulContractRecord current = found.get();
        SoulContractRecord updated = current.withPetDetails(petTypeId, petName);
        // Record equality compares every component after normalization, so setting "Wolf " over
        // "Wolf" is a no-op that does not bump the revision.
        if (!updated.equals(current)) {
            byOwner.put(updated.ownerId(), updated);
            changed();
        }
        return Optional.of(updated);
    }

    /**
     * Compare-and-swap for pet UUID changes. A stale old id or an attempt
     * to move to another contract's pet leaves every index untouched.
     */
    public synchronized TransferResult transferPetIdentity(
            UUID contractId,
            UUID expectedPetId,
            UUID newPetId,
            String petTypeId,
            String petName) {
        Optional<SoulContractRecord> found = findByContract(contractId);
        if (found.isEmpty()) {
            return new TransferResult(TransferStatus.CONTRACT_NOT_FOUND, null);
        }
        SoulContractRecord current = found.get();
        if (!current.petId().equals(expectedPetId)) {
            return new TransferResult(TransferStatus.STALE_EXPECTED_ID, current);
        }
        // When the old and new ids match, the result is UNCHANGED and the supplied type and name
        // are not applied.
        if (current.petId().equals(newPetId)) {
            return new TransferResult(TransferStatus.UNCHANGED, current);
        }
        UUID conflictingOwner = ownerByPet.get(newPetId);
        // A mapping of newPetId to this same owner does not block the transfer; a mapping to any
        // other owner does.
        if (conflictingOwner != null && !conflictingOwner.equals(current.ownerId())) {
            return new TransferResult(TransferStatus.NEW_PET_ALREADY_BOUND, current);
        }
        // The old pet's reverse entry is removed before the new one is added, so the old id stops
        // resolving to this owner.
        ownerByPet.remove(current.petId());
        SoulContractRecord transferred = current.withPetIdentity(newPetId, petTypeId, petName);
        byOwner.put(transferred.ownerId(), transferred);
        ownerByPet.put(newPetId, transferred.ownerId());
        changed();
        return new TransferResult(TransferStatus.TRANSFERRED, transferred);
    }

    /**
     * The revision changes only when a contract was actually removed.
     */
    public synchronized Optional<SoulContractRecord> removeByOwner(UUID ownerId) {
        SoulContractRecord removed = removeByOwnerInternal(ownerId);
        if (removed != null) {
            changed();
        }
        return Optional.ofNullable(removed);
    }

    public synchronized Optional<SoulContractRecord> removeByPet(UUID petId) {
        SoulContractRecord removed = removeByPetInternal(petId);
        if (removed != null) {
            changed();
        }
        return Optional.ofNullable(removed);
    }

    public synchronized Optional<SoulContractRecord> removeByContract(UUID contractId) {
        Optional<SoulContractRecord> found = findByContract(contractId);
        if (found.isEmpty()) {
            return Optional.empty();
        }
        // The contract is removed by its owner key because byOwner is keyed by owner, and this
        // also clears its pet entry.
        SoulContractRecord removed = removeByOwnerInternal(found.get().ownerId());
        changed();
        return Optional.of(removed);
    }

    @Override
    public synchronized class_2487 method_75(class_2487 nbt) {
        nbt.method_10569("schema_version", CURRENT_SCHEMA_VERSION);
        nbt.method_10544("revision", revision);
        class_2499 contracts = new class_2499();
        for (SoulContractRecord record : byOwner.values()) {
            class_2487 entry = new class_2487();
            entry.method_25927("contract_id", record.contractId());
            entry.method_25927("owner_id", record.ownerId());
            entry.method_25927("pet_id", record.petId());
            entry.method_10582("status", record.status().name());
            entry.method_10544("bound_at", record.boundAtEpochMillis());
            entry.method_10544("owner_death_at", record.ownerDeathAtEpochMillis());
            entry.method_10582("pet_type", record.petTypeId());
            entry.method_10582("pet_name", record.petName());
            contracts.add(entry);
        }
        nbt.method_10566("contracts", contracts);
        return nbt;
    }

    private static Optional<SoulContractRecord> decodeEntry(class_2487 entry) {
        try {
            // An entry missing any of the three UUID keys is discarded without logging.
            if (!entry.method_25928("contract_id") || !entry.method_25928("owner_id")
                    || !entry.method_25928("pet_id")) {
                return Optional.empty();
            }
            // An unknown status name makes valueOf throw IllegalArgumentException, which the catch
            // below turns into a discarded entry.
            SoulContractStatus status = SoulContractStatus.valueOf(entry.method_10558("status"));
            // Timestamps and text pass through the record constructor, so negative times and blank
            // names get normalized on load.
            return Optional.of(new SoulContractRecord(
                    entry.method_25926("contract_id"),
                    entry.method_25926("owner_id"),
                    entry.method_25926("pet_id"),
                    status,
                    entry.method_10537("bound_at"),
                    entry.method_10537("owner_death_at"),
                    entry.method_10558("pet_type"),
                    entry.method_10558("pet_name")));
        } catch (IllegalArgumentException | ClassCastException exception) {
            CydaroZenithRebalance.LOGGER.error("Ignored corrupted Soul Contract saved-data entry: {}",
                    exception.getMessage());
            return Optional.empty();
        }
    }

    private void put(SoulContractRecord record) {
        // Overwrites without clearing an old pet mapping, so callers must first make sure the
        // owner and pet are free. bind checks this, forceBind removes the old contracts, and
        // fromNbt skips duplicates.
        byOwner.put(record.ownerId(), record);
        ownerByPet.put(record.petId(), record.ownerId());
    }

    private SoulContractRecord removeByOwnerInternal(UUID ownerId) {
        SoulContractRecord removed = byOwner.remove(ownerId);
        if (removed != null) {
            ownerByPet.remove(removed.petId());
        }
        return removed;
    }

    private SoulContractRecord removeByPetInternal(UUID petId) {
        // The reverse entry is removed first, and its owner then selects the primary record to
        // drop.
        UUID ownerId = ownerByPet.remove(petId);
        return ownerId == null ? null : byOwner.remove(ownerId);
    }

    private void changed() {
        // Each successful mutation calls this once after both maps are updated.
        ++revision;
        method_80();
    }

    public enum BindResult { BOUND, OWNER_ALREADY_BOUND, PET_ALREADY_BOUND }

    public enum TransferStatus {
        TRANSFERRED,
        UNCHANGED,
        CONTRACT_NOT_FOUND,
        STALE_EXPECTED_ID,
        NEW_PET_ALREADY_BOUND
    }

    /**
     * record is null only for CONTRACT_NOT_FOUND. TRANSFERRED carries the updated record, and
     * every other status carries the current record.
     */
    public record TransferResult(TransferStatus status, SoulContractRecord record) {}

    public record Snapshot(long revision, List<SoulContractRecord> contracts) {
        public Snapshot {
            // List.copyOf makes the list unmodifiable, so later changes to the state never show
            // through a snapshot.
            contracts = List.copyOf(contracts);
        }
    }
}
