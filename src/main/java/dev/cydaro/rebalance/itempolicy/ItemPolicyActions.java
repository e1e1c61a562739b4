/*
 * Holds one item's policy settings as a record: loot handling, use, placement and display flags,
 * and existing-item handling with optional replacements.
 */
package dev.cydaro.rebalance.itempolicy;

import java.util.Optional;

import net.minecraft.class_2960;

public record ItemPolicyActions(
	LootAction loot,
	boolean blockUse,
	boolean blockPlacement,
	boolean hideCreative,
	boolean hideRei,
	ExistingItemAction existingItem,
	Optional<class_2960> replacementItem,
	Optional<class_2960> generatedRarityReplacement
) {
	/**
	 * Null arguments become Optional.empty(), so both Optional accessors never return null.
	 */
	public ItemPolicyActions {
		replacementItem = replacementItem == null ? Optional.empty() : replacementItem;
		generatedRarityReplacement = generatedRarityReplacement == null ? Optional.empty() : generatedRarityReplacement;
	}

	/**
	 * Only KEEP_INERT counts as inert; KEEP, DELETE and REPLACE do not.
	 */
	public boolean isInert() {
		return this.existingItem == ExistingItemAction.KEEP_INERT;
	}
}
