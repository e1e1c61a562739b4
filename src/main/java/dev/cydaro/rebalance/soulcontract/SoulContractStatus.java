package dev.cydaro.rebalance.soulcontract;

/** Lifecycle state for one durable Soul Contract. */
public enum SoulContractStatus {
    /**
     * Stored by name in saved data, so renaming or removing a constant drops stored contracts.
     */
    ACTIVE,
    OWNER_DEATH_PENDING
}
