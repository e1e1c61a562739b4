/*
 * Maps recipe identifiers to one-step gem rarity upgrades, decides whether a gem may take one, and
 * applies it. transitionFor looks up a Transition by recipe path. validate returns the first
 * failing Validation, and applyUpgrade rewrites the rarity in place. applyUpgrade rechecks only
 * the source rarity, so the world-rank lock and the mythic ceiling hold only through validate.
 */
package dev.cydaro.rebalance.gem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2960;

public final class GemUpgradePolicy {
	/**
	 * Built once when the class loads, and unmodifiable; its keys are recipe paths such as
	 * gem_upgrade_to_rare.
	 */
	private static final Map<String, Transition> TRANSITIONS = transitions();

	private GemUpgradePolicy() {
	}

	public static Optional<Transition> transitionFor(class_2960 recipeId) {
		// Only recipes in the cydaro_rebalance namespace can map to an upgrade.
		if (recipeId == null || !"cydaro_rebalance".equals(recipeId.method_12836())) return Optional.empty();
		// For example, cydaro_rebalance:gem_upgrade_to_epic gives the rare-to-epic step, and an
		// unknown path gives empty.
		return Optional.ofNullable(TRANSITIONS.get(recipeId.method_12832()));
	}

	public static Validation validate(
		class_2960 itemId,
		class_2487 root,
		Transition transition,
		String maximumQualityId
	) {
		// The checks run in a fixed order and the first failure is returned, so a gem with several
		// problems reports only the earliest.
		if (!GemNbtNormalizer.ZENITH_GEM_ITEM.equals(itemId) || root == null || transition == null) {
			return Validation.NOT_A_GEM;
		}
		// The gem entry must exist and parse to a class_2960 before any rarity is looked at.
		if (!root.method_10573(GemNbtNormalizer.GEM_ID_KEY, 8)
			|| class_2960.method_12829(root.method_10558(GemNbtNormalizer.GEM_ID_KEY)) == null) {
			return Validation.INVALID_GEM_IDENTITY;
		}
		if (!root.method_10573(GemNbtNormalizer.AFFIX_DATA_KEY, 10)) {
			return Validation.INVALID_QUALITY;
		}

		class_2487 affixData = root.method_10562(GemNbtNormalizer.AFFIX_DATA_KEY);
		// A missing rarity is reported as WRONG_SOURCE_QUALITY, the same as a mismatch.
		if (!affixData.method_10573(GemNbtNormalizer.RARITY_KEY, 8)) {
			return Validation.WRONG_SOURCE_QUALITY;
		}
		String currentQuality = affixData.method_10558(GemNbtNormalizer.RARITY_KEY);
		if (!transition.sourceQualityId().equals(currentQuality)) {
			return Validation.WRONG_SOURCE_QUALITY;
		}

		int sourceOrder = GemQualityPolicy.order(transition.sourceQualityId());
		int targetOrder = GemQualityPolicy.order(transition.targetQualityId());
		// A transition must step exactly one rank and end no higher than mythic, so ancient is
		// never reachable; for example, epic (3) to mythic (4) passes.
		if (sourceOrder < 0 || targetOrder != sourceOrder + 1 || targetOrder > GemQualityPolicy.order("zenith:mythic")) {
			return Validation.INVALID_QUALITY;
		}
		// An unranked maximum gives -1 and locks every upgrade; a maximum of zenith:rare (2) locks
		// the epic target (3).
		if (GemQualityPolicy.order(maximumQualityId) < targetOrder) {
			return Validation.LOCKED_BY_WORLD_RANK;
		}
		return Validation.ALLOWED;
	}

	public static boolean applyUpgrade(class_2487 root, Transition transition) {
		if (root == null || transition == null || !root.method_10573(GemNbtNormalizer.AFFIX_DATA_KEY, 10)) {
			return false;
		}
		class_2487 affixData = root.method_10562(GemNbtNormalizer.AFFIX_DATA_KEY);
		// Only a gem currently at the transition's source rarity is rewritten; anything else
		// returns false and stays untouched.
		if (!transition.sourceQualityId().equals(
			affixData.method_10558(GemNbtNormalizer.RARITY_KEY)
		)) {
			return false;
		}
		affixData.method_10582(GemNbtNormalizer.RARITY_KEY, transition.targetQualityId());
		return true;
	}

	private static Map<String, Transition> transitions() {
		Map<String, Transition> values = new LinkedHashMap<>();
		add(values, "uncommon", "zenith:common", "zenith:uncommon");
		add(values, "rare", "zenith:uncommon", "zenith:rare");
		add(values, "epic", "zenith:rare", "zenith:epic");
		add(values, "mythic", "zenith:epic", "zenith:mythic");
		// Returns an unmodifiable copy, so TRANSITIONS cannot be changed after loading.
		return Map.copyOf(values);
	}

	private static void add(
		Map<String, Transition> values,
		String targetName,
		String source,
		String target
	) {
		// For "rare", this stores key gem_upgrade_to_rare with material zenith:rare_material.
		values.put(
			"gem_upgrade_to_" + targetName,
			new Transition(source, target, new class_2960("zenith", targetName + "_material"))
		);
	}

	public enum Validation {
		ALLOWED, NOT_A_GEM, INVALID_GEM_IDENTITY, WRONG_SOURCE_QUALITY,
		INVALID_QUALITY, LOCKED_BY_WORLD_RANK
	}

	/**
	 * Pairs the source and target rarity strings with the material identifier that add derives
	 * from the target name.
	 */
	public record Transition(
		String sourceQualityId,
		String targetQualityId,
		class_2960 rarityMaterialId
	) {
	}
}
