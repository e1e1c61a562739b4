/*
 * Caps the rarity stored in zenith gem data at a given maximum and lists the gem types socketed in
 * an item. normalize edits tags in place: the root itself when the item is zenith:gem, and each
 * zenith:gem stack under affix_data/gems. It counts each downgrade in a Result. socketedGemTypes
 * walks the same gems entries but only reads them. Ranking and clamping come from
 * GemQualityPolicy, so both methods follow its QUALITY_ORDER.
 */
package dev.cydaro.rebalance.gem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;

public final class GemNbtNormalizer {
	public static final class_2960 ZENITH_GEM_ITEM = new class_2960("zenith", "gem");
	public static final String AFFIX_DATA_KEY = "affix_data";
	public static final String RARITY_KEY = "rarity";
	public static final String GEMS_KEY = "gems";
	public static final String STACK_ID_KEY = "id";
	public static final String STACK_TAG_KEY = "tag";
	public static final String GEM_ID_KEY = "gem";

	private GemNbtNormalizer() {
	}

	public static Result normalize(class_2960 itemId, class_2487 root, String maximumQualityId) {
		// An unranked maximum makes order return -1, so nothing is touched; for example, a maximum
		// of zenith:legendary returns UNCHANGED.
		if (root == null || GemQualityPolicy.order(maximumQualityId) < 0) {
			return Result.UNCHANGED;
		}

		int standaloneGemsDowngraded = 0;
		int socketedGemsDowngraded = 0;

		// The root is treated as a gem's own tag only for the zenith:gem item; any other item is
		// checked only for socketed gems.
		if (ZENITH_GEM_ITEM.equals(itemId) && clampGemTag(root, maximumQualityId)) {
			standaloneGemsDowngraded++;
		}

		if (root.method_10573(AFFIX_DATA_KEY, 10)) {
			class_2487 affixData = root.method_10562(AFFIX_DATA_KEY);
			if (affixData.method_10573(GEMS_KEY, 9)) {
				class_2499 gems = affixData.method_10554(GEMS_KEY, 10);
				for (int index = 0; index < gems.size(); index++) {
					class_2487 serializedStack = gems.method_10602(index);
					// Entries whose id is not zenith:gem, or that have no tag entry, are skipped
					// and never counted.
					if (!ZENITH_GEM_ITEM.toString().equals(serializedStack.method_10558(STACK_ID_KEY))
						|| !serializedStack.method_10573(STACK_TAG_KEY, 10)) {
						continue;
					}
					// Each socketed gem is clamped inside its own stored tag, so the change lands
					// in the item's data directly.
					if (clampGemTag(serializedStack.method_10562(STACK_TAG_KEY), maximumQualityId)) {
						socketedGemsDowngraded++;
					}
				}
			}
		}

		// Example: with maximum zenith:rare, a standalone epic gem and two socketed mythic gems
		// give Result(1, 2).
		return standaloneGemsDowngraded == 0 && socketedGemsDowngraded == 0
			? Result.UNCHANGED
			: new Result(standaloneGemsDowngraded, socketedGemsDowngraded);
	}

	/**
	 * Returns identifiers in socket order with duplicates kept. A null root or missing gems gives
	 * an empty list, and entries whose gem string parses to null are dropped.
	 */
	public static List<class_2960> socketedGemTypes(class_2487 root) {
		List<class_2960> result = new ArrayList<>();
		if (root == null || !root.method_10573(AFFIX_DATA_KEY, 10)) return result;
		class_2487 affixData = root.method_10562(AFFIX_DATA_KEY);
		if (!affixData.method_10573(GEMS_KEY, 9)) return result;
		class_2499 gems = affixData.method_10554(GEMS_KEY, 10);
		for (int index = 0; index < gems.size(); index++) {
			class_2487 serializedStack = gems.method_10602(index);
			if (!ZENITH_GEM_ITEM.toString().equals(serializedStack.method_10558(STACK_ID_KEY))
				|| !serializedStack.method_10573(STACK_TAG_KEY, 10)) {
				continue;
			}
			class_2487 gemTag = serializedStack.method_10562(STACK_TAG_KEY);
			if (!gemTag.method_10573(GEM_ID_KEY, 8)) {
				continue;
			}
			class_2960 gemId = class_2960.method_12829(gemTag.method_10558(GEM_ID_KEY));
			if (gemId != null) {
				result.add(gemId);
			}
		}
		return result;
	}

	/**
	 * Returns true only when a rarity existed and was lowered. For example, zenith:mythic with
	 * maximum zenith:rare is rewritten to zenith:rare, while unranked rarities are left as they
	 * are because clamp returns them unchanged.
	 */
	private static boolean clampGemTag(class_2487 gemTag, String maximumQualityId) {
		if (!gemTag.method_10573(AFFIX_DATA_KEY, 10)) {
			return false;
		}

		class_2487 affixData = gemTag.method_10562(AFFIX_DATA_KEY);
		if (!affixData.method_10573(RARITY_KEY, 8)) {
			return false;
		}

		String current = affixData.method_10558(RARITY_KEY);
		String clamped = GemQualityPolicy.clamp(current, maximumQualityId);
		if (clamped.equals(current)) {
			return false;
		}

		affixData.method_10582(RARITY_KEY, clamped);
		return true;
	}

	public record Result(int standaloneGemsDowngraded, int socketedGemsDowngraded) {
		public static final Result UNCHANGED = new Result(0, 0);

		/**
		 * True when either count is positive, so it is false for UNCHANGED and for any other (0,
		 * 0) result.
		 */
		public boolean changed() {
			return this.standaloneGemsDowngraded > 0 || this.socketedGemsDowngraded > 0;
		}
	}
}
