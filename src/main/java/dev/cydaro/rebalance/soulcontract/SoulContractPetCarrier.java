package dev.cydaro.rebalance.soulcontract;

import java.util.Optional;
import java.util.UUID;

/** Runtime carrier for the pet side of a Soul Contract. */
public interface SoulContractPetCarrier {
    Optional<UUID> cydaroRebalance$getSoulContractId();
    Optional<UUID> cydaroRebalance$getSoulContractOwnerId();
    void cydaroRebalance$setSoulContract(UUID contractId, UUID ownerId);
    /**
     * Clears the pet-side link; persistent contract records are untouched.
     */
    void cydaroRebalance$clearSoulContract();
    /**
     * Compared with the world tick in shouldCancelRemoval to let a same-tick discard through.
     */
    long cydaroRebalance$getLastContractSerializationTick();
}
