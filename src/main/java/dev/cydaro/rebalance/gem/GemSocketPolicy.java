/*
 * Reports whether an incoming gem type equals any existing one; a null incoming type never counts
 * as a duplicate.
 */
package dev.cydaro.rebalance.gem;

import net.minecraft.class_2960;

public final class GemSocketPolicy {
	private GemSocketPolicy() {
	}

	public static boolean isDuplicate(Iterable<class_2960> existingGemTypes, class_2960 incomingGemType) {
		if (incomingGemType == null) return false;
		for (class_2960 existing : existingGemTypes) {
			if (incomingGemType.equals(existing)) return true;
		}
		return false;
	}
}
