/*
 * Loot actions for item policies; parse ignores case and throws IllegalArgumentException on
 * unknown names.
 */
package dev.cydaro.rebalance.itempolicy;

import java.util.Locale;

public enum LootAction {
    ALLOW,
    BLOCK,
    REPLACE;

    public static LootAction parse(String value) {
        return LootAction.valueOf(value.toUpperCase(Locale.ROOT));
    }
}
