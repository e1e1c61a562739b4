/*
 * Ranks zenith quality strings by their position in QUALITY_ORDER and clamps a quality down to a
 * maximum.
 */
package dev.cydaro.rebalance.gem;

import java.util.List;

import net.minecraft.class_2960;

public final class GemQualityPolicy {
	public static final List<String> QUALITY_ORDER = List.of(
		"zenith:common",
		"zenith:uncommon",
		"zenith:rare",
		"zenith:epic",
		"zenith:mythic",
		"zenith:ancient"
	);

	private GemQualityPolicy() {
	}

	public static boolean isAbove(String qualityId, String maximumQualityId) {
		int quality = order(qualityId);
		int maximum = order(maximumQualityId);
		// Both values must be ranked, so an unranked quality is never above the maximum and clamp
		// keeps it.
		return quality >= 0 && maximum >= 0 && quality > maximum;
	}

	public static String clamp(String qualityId, String maximumQualityId) {
		return isAbove(qualityId, maximumQualityId) ? maximumQualityId : qualityId;
	}

	public static int order(String qualityId) {
		// Unparsable or unlisted strings get -1; for example, zenith:epic gets 3.
		if (qualityId == null || class_2960.method_12829(qualityId) == null) {
			return -1;
		}
		return QUALITY_ORDER.indexOf(qualityId);
	}
}
