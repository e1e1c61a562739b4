package dev.cydaro.rebalance.focus;

/**
 * Numbers behind the focus spells that do not depend on config.
 */
public final class FocusBalance {
	/**
	 * Share of the caster's maximum health that one Half-Hearted cast costs.
	 */
	private static final float HALF_HEARTED_COST_FRACTION = 0.5F;

	private FocusBalance() {
	}

	/**
	 * Health the caster keeps after paying for Half-Hearted; zero or less means the caster dies.
	 * For example 20 of 20 leaves 10, and 8 of 20 leaves -2.
	 */
	public static float halfHeartedRemainingHealth(float health, float maxHealth) {
		// A negative maximum counts as zero, so the cost never becomes a heal: health 5 with
		// maximum -4 leaves 5.
		float remaining = health - Math.max(0.0F, maxHealth) * HALF_HEARTED_COST_FRACTION;
		// NaN or infinite input counts as no health left rather than reaching setHealth.
		return Float.isFinite(remaining) ? remaining : 0.0F;
	}
}
