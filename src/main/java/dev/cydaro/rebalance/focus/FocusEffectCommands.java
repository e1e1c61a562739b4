package dev.cydaro.rebalance.focus;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;

/**
 * Admin commands under {@code /cydaro_rebalance focus_effects}: {@code inspect <target>} prints an
 * entity's focus effect state and {@code clear <target>} resets it.
 */
public final class FocusEffectCommands {
	private FocusEffectCommands() {
	}

	/**
	 * Each call adds another registration callback, so this is meant to run once.
	 */
	public static void register() {
		// Permission level 2 on the root, as for every /cydaro_rebalance registration, since
		// Brigadier keeps the requirement of the first registration of a shared root.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(class_2170.method_9247("cydaro_rebalance")
						.requires(source -> source.method_9259(2))
						.then(class_2170.method_9247("focus_effects")
								.then(class_2170.method_9247("inspect").then(class_2170.method_9244("target", class_2186.method_9309())
										.executes(context -> inspect(context.getSource(), class_2186.method_9313(context, "target")))))
								.then(class_2170.method_9247("clear").then(class_2170.method_9244("target", class_2186.method_9309())
										.executes(context -> clear(context.getSource(), class_2186.method_9313(context, "target"))))))));
	}

	/**
	 * Returns 1 when the entity carries any focus state and 0 when it carries none.
	 */
	private static int inspect(class_2168 source, class_1297 target) {
		// Only living entities carry focus state; anything else reports a failure and returns 0.
		if (!(target instanceof class_1309 entity)) {
			source.method_9213(class_2561.method_43470("Focus effects are only kept on living entities."));
			return 0;
		}
		FocusEffectCarrier carrier = (FocusEffectCarrier) entity;
		String name = entity.method_5476().getString();
		// Not broadcast to other operators, since inspecting changes nothing.
		source.method_9226(() -> class_2561.method_43470("Focus effects of " + name + ": revive charges "
				+ carrier.cydaroRebalance$getReviveCharges() + " (" + carrier.cydaroRebalance$getReviveTicks()
				+ " ticks, restores " + carrier.cydaroRebalance$getReviveHealthReference() + " health), sacrifice stacks "
				+ carrier.cydaroRebalance$getSacrificeStacks() + " (" + carrier.cydaroRebalance$getSacrificeTicks()
				+ " ticks), shared-pain resistance " + carrier.cydaroRebalance$getSharedPainResistanceTicks()
				+ " ticks, shared-pain vulnerability " + carrier.cydaroRebalance$getSharedPainVulnerabilityTicks()
				+ " ticks."), false);
		return hasState(carrier) ? 1 : 0;
	}

	private static int clear(class_2168 source, class_1297 target) {
		if (!(target instanceof class_1309 entity)) {
			source.method_9213(class_2561.method_43470("Focus effects are only kept on living entities."));
			return 0;
		}
		// Read before clearing, because afterwards every count is zero and the result would always
		// be 0.
		boolean hadState = hasState((FocusEffectCarrier) entity);
		FocusEffectRuntime.clear(entity);
		String name = entity.method_5476().getString();
		// Broadcast to other operators, like the other state-changing admin commands.
		source.method_9226(() -> class_2561.method_43470(hadState
				? "Cleared the focus effects of " + name + "." : name + " had no focus effects."), true);
		return hadState ? 1 : 0;
	}

	/**
	 * Revival and sacrifice ticks need no check, because a zero count always has zero ticks under
	 * the carrier's clamp.
	 */
	private static boolean hasState(FocusEffectCarrier carrier) {
		return carrier.cydaroRebalance$getReviveCharges() > 0
				|| carrier.cydaroRebalance$getSacrificeStacks() > 0
				|| carrier.cydaroRebalance$getSharedPainResistanceTicks() > 0
				|| carrier.cydaroRebalance$getSharedPainVulnerabilityTicks() > 0;
	}
}
