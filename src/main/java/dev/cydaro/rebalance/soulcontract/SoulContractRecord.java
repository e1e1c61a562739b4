/*
 * Immutable value for one Soul Contract that ties an owner to one pet. The compact constructor
 * rejects null ids and status, clamps negative timestamps to 0, and trims and caps both text
 * fields. pendingOwnerDeath, withPetDetails and withPetIdentity each build a new record through
 * that same constructor, so every copy is normalized the same way.
 */
package dev.cydaro.rebalance.soulcontract;

import java.util.Objects;
import java.util.UUID;

/** Independent Soul Contract for one owner and one current companion. */
public record SoulContractRecord(
        UUID contractId,
        UUID ownerId,
        UUID petId,
        SoulContractStatus status,
        long boundAtEpochMillis,
        long ownerDeathAtEpochMillis,
        String petTypeId,
        String petName) {

    /**
     * This is the cap on petTypeId and petName after trimming; longer text keeps only its first
     * 256 characters.
     */
    public static final int MAXIMUM_TEXT_LENGTH = 256;

    public SoulContractRecord {
        contractId = Objects.requireNonNull(contractId, "contractId");
        ownerId = Objects.requireNonNull(ownerId, "ownerId");
        petId = Objects.requireNonNull(petId, "petId");
        status = Objects.requireNonNull(status, "status");
        // Negative timestamps become 0; active contracts created by SoulContractState pass 0 as
        // the owner-death time.
        boundAtEpochMillis = Math.max(0L, boundAtEpochMillis);
        ownerDeathAtEpochMillis = Math.max(0L, ownerDeathAtEpochMillis);
        petTypeId = normalizeText(petTypeId, "unknown");
        // The name falls back to the already-normalized type id, so a blank type and a blank name
        // both become "unknown".
        petName = normalizeText(petName, petTypeId);
    }

    /**
     * An already pending record is returned as is, so the first recorded death time survives
     * repeated calls.
     */
    public SoulContractRecord pendingOwnerDeath(long nowEpochMillis) {
        if (status == SoulContractStatus.OWNER_DEATH_PENDING) {
            return this;
        }
        return new SoulContractRecord(
                contractId,
                ownerId,
                petId,
                SoulContractStatus.OWNER_DEATH_PENDING,
                boundAtEpochMillis,
                Math.max(0L, nowEpochMillis),
                petTypeId,
                petName);
    }

    /** Metadata updates keep the contract identity and the pet id unchanged. */
    public SoulContractRecord withPetDetails(String typeId, String name) {
        // The new text runs through normalization again, so a null or blank name becomes the type
        // id.
        return new SoulContractRecord(
                contractId,
                ownerId,
                petId,
                status,
                boundAtEpochMillis,
                ownerDeathAtEpochMillis,
                typeId,
                name);
    }

    /** Replaces the pet identity while preserving the contract status. */
    public SoulContractRecord withPetIdentity(UUID newPetId, String typeId, String name) {
        return new SoulContractRecord(
                contractId,
                ownerId,
                newPetId,
                status,
                boundAtEpochMillis,
                ownerDeathAtEpochMillis,
                typeId,
                name);
    }

    private static String normalizeText(String value, String fallback) {
        // For example, "  Wolf  " becomes "Wolf", while null or "   " becomes the fallback.
        String normalized = value == null || value.isBlank() ? fallback : value.trim();
        return normalized.length() <= MAXIMUM_TEXT_LENGTH
                ? normalized
                : normalized.substring(0, MAXIMUM_TEXT_LENGTH);
    }
}
