package dev.cydaro.rebalance.focus;

/**
 * Focus effect state kept on every living entity. The setters clamp their values, and a zero
 * charge or stack count forces its ticks to zero.
 */
public interface FocusEffectCarrier {
	int cydaroRebalance$getReviveCharges();

	int cydaroRebalance$getReviveTicks();

	void cydaroRebalance$setReviveState(int charges, int ticks);

	/**
	 * Health a revival restores, recorded when the charge was granted.
	 */
	float cydaroRebalance$getReviveHealthReference();

	/**
	 * Zero means no reference is recorded, and tryRevive then restores the full maximum health.
	 */
	void cydaroRebalance$setReviveHealthReference(float health);

	int cydaroRebalance$getSharedPainResistanceTicks();

	void cydaroRebalance$setSharedPainResistanceTicks(int ticks);

	int cydaroRebalance$getSacrificeStacks();

	int cydaroRebalance$getSacrificeTicks();

	/**
	 * Count and timer are passed together, so when the count is zero its ticks are cleared in the
	 * same step.
	 */
	void cydaroRebalance$setSacrificeState(int stacks, int ticks);

	int cydaroRebalance$getSharedPainVulnerabilityTicks();

	void cydaroRebalance$setSharedPainVulnerabilityTicks(int ticks);
}
