/*
 * Lists handling choices; parse upper-cases text with Locale.ROOT, and unknown names throw.
 */
package dev.cydaro.rebalance.itempolicy;

import java.util.Locale;

public enum ExistingItemAction {
	KEEP,
	KEEP_INERT,
	DELETE,
	REPLACE;

	public static ExistingItemAction parse(String value) {
		return ExistingItemAction.valueOf(value.toUpperCase(Locale.ROOT));
	}
}
