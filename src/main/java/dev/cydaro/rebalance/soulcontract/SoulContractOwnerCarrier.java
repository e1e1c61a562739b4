package dev.cydaro.rebalance.soulcontract;

import java.util.Optional;
import java.util.UUID;

/** Runtime carrier for the owner side of a Soul Contract. */
public interface SoulContractOwnerCarrier {
    /**
     * Empty when the player holds no contract.
     */
    Optional<UUID> cydaroRebalance$getOwnedSoulContractId();
    Optional<UUID> cydaroRebalance$getContractedPetId();
    void cydaroRebalance$setOwnedSoulContract(UUID contractId, UUID petId);
    /**
     * Removes only the runtime link, never the persistent record.
     */
    void cydaroRebalance$clearOwnedSoulContract();
}
