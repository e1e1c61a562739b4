package dev.cydaro.rebalance.focus;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Server-side rules for the focus effect state every living entity carries through
 * {@link FocusEffectCarrier}: revival charges, sacrifice stacks and the two shared-pain timers.
 * Ticking and revival run with or without Goety, so effects are looked up by id in the status
 * effect registry and a missing effect is simply skipped; no Goety class is referenced here.
 */
public final class FocusEffectRuntime {
	public static final int MAXIMUM_REVIVE_CHARGES = 4;
	public static final int MAXIMUM_SACRIFICE_STACKS = 4;
	/**
	 * Each grant restarts its timer at these values, which are also the carrier's upper bounds:
	 * one hour for revival and sacrifice, ten minutes for shared pain.
	 */
	public static final int REVIVE_DURATION_TICKS = 72_000;
	public static final int SACRIFICE_DURATION_TICKS = 72_000;
	public static final int SHARED_PAIN_DURATION_TICKS = 12_000;
	/**
	 * Looked up on each sync rather than held, so an unregistered effect reads as null and is
	 * skipped.
	 */
	private static final class_2960 TOTEMIC_REVIVAL_ID = new class_2960("cydaro_rebalance", "totemic_revival");
	private static final class_2960 TOTEMIC_SACRIFICE_ID = new class_2960("cydaro_rebalance", "totemic_sacrifice");
	/**
	 * The survival overhaul's vulnerability effect, looked up by id like the two effects above;
	 * Shared Pain is refused while it is not registered. The id is assumed.
	 */
	private static final class_2960 SURVIVAL_OVERHAUL_VULNERABILITY_ID = new class_2960("survival_overhaul", "vulnerability");
	/**
	 * A shown effect whose remaining time differs from the state by more than this is re-applied.
	 */
	private static final int DURATION_TOLERANCE_TICKS = 20;

	/**
	 * Only read and written under the class lock in initialize, so the death listener is
	 * registered at most once.
	 */
	private static boolean initialized;

	private FocusEffectRuntime() {
	}

	public static synchronized void initialize() {
		if (initialized) {
			return;
		}
		// Registered after SoulContractManager's listener. Fabric stops at the first false, so a
		// contract pet that was revived there is not asked a second time.
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> !tryRevive(entity));
		initialized = true;
	}

	/**
	 * Runs once per entity tick on both sides; only the server counts down. When revival or
	 * sacrifice ticks run out the whole charge or stack count goes with them, so no count is ever
	 * left without ticks (such state would not be saved).
	 */
	public static void tick(class_1309 entity) {
		// Client-side copies are left alone; only the server world changes the counts.
		if (entity.method_37908().field_9236) {
			return;
		}
		FocusEffectCarrier carrier = (FocusEffectCarrier) entity;
		int charges = carrier.cydaroRebalance$getReviveCharges();
		int stacks = carrier.cydaroRebalance$getSacrificeStacks();
		int resistanceTicks = carrier.cydaroRebalance$getSharedPainResistanceTicks();
		int vulnerabilityTicks = carrier.cydaroRebalance$getSharedPainVulnerabilityTicks();
		// Most entities carry nothing; without any status effect there is nothing to keep in step.
		if (charges == 0 && stacks == 0 && resistanceTicks == 0 && vulnerabilityTicks == 0
				&& entity.method_6026().isEmpty()) {
			return;
		}
		if (charges > 0) {
			// The ticks and the charges run out together. With 1 tick left, remaining is 0, so the
			// charges become 0 and the health reference is dropped.
			int remaining = carrier.cydaroRebalance$getReviveTicks() - 1;
			carrier.cydaroRebalance$setReviveState(remaining > 0 ? charges : 0, remaining);
			if (remaining <= 0) {
				carrier.cydaroRebalance$setReviveHealthReference(0.0F);
			}
		}
		if (stacks > 0) {
			int remaining = carrier.cydaroRebalance$getSacrificeTicks() - 1;
			// This follows the same rule as revival, but sacrifice keeps no health reference.
			carrier.cydaroRebalance$setSacrificeState(remaining > 0 ? stacks : 0, remaining);
		}
		if (resistanceTicks > 0) {
			carrier.cydaroRebalance$setSharedPainResistanceTicks(resistanceTicks - 1);
		}
		if (vulnerabilityTicks > 0) {
			carrier.cydaroRebalance$setSharedPainVulnerabilityTicks(vulnerabilityTicks - 1);
		}
		// Runs every tick, so the shown effects follow the counts even after something else
		// removed or changed them.
		syncEffects(entity, carrier);
	}

	/**
	 * Uses one revival charge to keep the entity alive: health goes back to the reference recorded
	 * at the grant (the full maximum if none was recorded), capped at the current maximum and at
	 * least 1. Returns true when death is to be cancelled.
	 */
	public static boolean tryRevive(class_1309 entity) {
		// Death is never cancelled on the client.
		if (entity.method_37908().field_9236) {
			return false;
		}
		FocusEffectCarrier carrier = (FocusEffectCarrier) entity;
		int charges = carrier.cydaroRebalance$getReviveCharges();
		if (charges <= 0) {
			return false;
		}
		float maximum = entity.method_6063();
		float reference = carrier.cydaroRebalance$getReviveHealthReference();
		// For example, reference 40 with maximum 30 restores 30, and reference 0 restores the full
		// 30.
		float health = reference > 0.0F ? Math.min(reference, maximum) : maximum;
		// The timer keeps running and only the count drops; at 0 charges the carrier zeroes the
		// ticks.
		carrier.cydaroRebalance$setReviveState(charges - 1, carrier.cydaroRebalance$getReviveTicks());
		// The last charge drops the reference, so no reference outlives its charges, just as when
		// the timer runs out.
		if (charges == 1) {
			carrier.cydaroRebalance$setReviveHealthReference(0.0F);
		}
		// At least 1, so a reference below 1 still leaves the revived entity alive.
		entity.method_6033(Math.max(1.0F, health));
		syncEffects(entity, carrier);
		return true;
	}

	public static boolean hasSacrifice(class_1309 entity) {
		return ((FocusEffectCarrier) entity).cydaroRebalance$getSacrificeStacks() > 0;
	}

	/**
	 * Adds one sacrifice stack and restarts its timer; returns false, changing nothing, at the
	 * stack cap.
	 */
	public static boolean grantSacrifice(class_3222 player) {
		FocusEffectCarrier carrier = (FocusEffectCarrier) player;
		int stacks = carrier.cydaroRebalance$getSacrificeStacks();
		if (stacks >= MAXIMUM_SACRIFICE_STACKS) {
			return false;
		}
		carrier.cydaroRebalance$setSacrificeState(stacks + 1, SACRIFICE_DURATION_TICKS);
		syncEffects(player, carrier);
		return true;
	}

	/**
	 * Adds one revival charge up to the cap, restarts the timer and records the ally's current
	 * maximum health as the health a revival restores.
	 */
	public static void grantRevive(class_1309 ally) {
		FocusEffectCarrier carrier = (FocusEffectCarrier) ally;
		// At the cap, a grant still restarts the timer and re-records the health, whereas
		// grantSacrifice refuses at its cap.
		int charges = Math.min(MAXIMUM_REVIVE_CHARGES, carrier.cydaroRebalance$getReviveCharges() + 1);
		carrier.cydaroRebalance$setReviveState(charges, REVIVE_DURATION_TICKS);
		// Taken now, so later changes to maximum health do not change what a revival restores,
		// apart from tryRevive capping it at the maximum of that moment.
		carrier.cydaroRebalance$setReviveHealthReference(ally.method_6063());
		syncEffects(ally, carrier);
	}

	/**
	 * Whether the survival overhaul's vulnerability effect is registered; Shared Pain needs it.
	 */
	public static boolean hasSurvivalOverhaulVulnerability() {
		return vulnerabilityEffect() != null;
	}

	public static void grantSharedPainResistance(class_1309 ally) {
		FocusEffectCarrier carrier = (FocusEffectCarrier) ally;
		// A new grant restarts the timer at the full duration instead of adding to what is left.
		carrier.cydaroRebalance$setSharedPainResistanceTicks(SHARED_PAIN_DURATION_TICKS);
		syncEffects(ally, carrier);
	}

	public static void grantSharedPainVulnerability(class_3222 player) {
		FocusEffectCarrier carrier = (FocusEffectCarrier) player;
		carrier.cydaroRebalance$setSharedPainVulnerabilityTicks(SHARED_PAIN_DURATION_TICKS);
		syncEffects(player, carrier);
	}

	/**
	 * Resets all focus state and removes the effects it showed. Resistance and vulnerability are
	 * removed only if their own timer was running, since other sources may give them too.
	 */
	public static void clear(class_1309 entity) {
		FocusEffectCarrier carrier = (FocusEffectCarrier) entity;
		// Read before the reset, because syncEffects only adds the shared effects and never
		// removes them.
		boolean resisting = carrier.cydaroRebalance$getSharedPainResistanceTicks() > 0;
		boolean vulnerable = carrier.cydaroRebalance$getSharedPainVulnerabilityTicks() > 0;
		carrier.cydaroRebalance$setReviveState(0, 0);
		carrier.cydaroRebalance$setReviveHealthReference(0.0F);
		carrier.cydaroRebalance$setSacrificeState(0, 0);
		carrier.cydaroRebalance$setSharedPainResistanceTicks(0);
		carrier.cydaroRebalance$setSharedPainVulnerabilityTicks(0);
		syncEffects(entity, carrier);
		// Looked up once; if the vulnerability is not registered, there is nothing to remove.
		class_1291 vulnerability = vulnerabilityEffect();
		if (resisting) {
			entity.method_6016(class_1294.field_5907);
		}
		if (vulnerable && vulnerability != null) {
			entity.method_6016(vulnerability);
		}
	}

	/**
	 * Revival and sacrifice are this mod's own effects, so they exactly mirror the counts
	 * (amplifier = count - 1) and are removed when the count is zero. Resistance and the
	 * vulnerability are shared with other sources: they are only topped up while a timer runs
	 * and, given the same duration, run out with it.
	 */
	private static void syncEffects(class_1309 entity, FocusEffectCarrier carrier) {
		mirrorOwnEffect(entity, effect(TOTEMIC_REVIVAL_ID),
				carrier.cydaroRebalance$getReviveCharges(), carrier.cydaroRebalance$getReviveTicks());
		mirrorOwnEffect(entity, effect(TOTEMIC_SACRIFICE_ID),
				carrier.cydaroRebalance$getSacrificeStacks(), carrier.cydaroRebalance$getSacrificeTicks());
		int resistanceTicks = carrier.cydaroRebalance$getSharedPainResistanceTicks();
		if (resistanceTicks > 0) {
			topUpSharedEffect(entity, class_1294.field_5907, resistanceTicks);
		}
		int vulnerabilityTicks = carrier.cydaroRebalance$getSharedPainVulnerabilityTicks();
		if (vulnerabilityTicks > 0) {
			topUpSharedEffect(entity, vulnerabilityEffect(), vulnerabilityTicks);
		}
	}

	private static void mirrorOwnEffect(class_1309 entity, class_1291 effect, int count, int ticks) {
		if (effect == null) {
			return;
		}
		class_1293 current = entity.method_6112(effect);
		if (count <= 0) {
			if (current != null) {
				entity.method_6016(effect);
			}
			return;
		}
		// For example, 3 stacks show as amplifier 2.
		int amplifier = count - 1;
		// Small drift between the effect's own timer and the state does not trigger a
		// re-application.
		if (current != null && current.method_5578() == amplifier
				&& Math.abs(current.method_5584() - ticks) <= DURATION_TOLERANCE_TICKS) {
			return;
		}
		// Removed first, so a lower amplifier replaces a higher one instead of hiding behind it,
		// and the sacrifice's max-health modifier is rebuilt for the new stack count.
		if (current != null) {
			entity.method_6016(effect);
		}
		entity.method_6092(new class_1293(effect, ticks, amplifier, false, true, true));
	}

	private static void topUpSharedEffect(class_1309 entity, class_1291 effect, int ticks) {
		if (effect == null) {
			return;
		}
		class_1293 current = entity.method_6112(effect);
		// A stronger instance from another source is left alone; the game keeps the weaker one
		// only as hidden, so adding it every tick would gain nothing.
		if (current != null && (current.method_5578() > 0
				|| current.method_5584() >= ticks - DURATION_TOLERANCE_TICKS)) {
			return;
		}
		// Only amplifier 0 is ever granted; shared pain never gives more than the base level.
		entity.method_6092(new class_1293(effect, ticks, 0, false, true, true));
	}

	private static class_1291 effect(class_2960 id) {
		// Null for an unregistered id, which every caller treats as a reason to skip.
		return class_7923.field_41174.method_10223(id);
	}

	private static class_1291 vulnerabilityEffect() {
		return effect(SURVIVAL_OVERHAUL_VULNERABILITY_ID);
	}
}
