/*
 * Module that only supplies the enchantmentlevelbreak mod id and keeps the empty default
 * initialize.
 */
package dev.cydaro.rebalance.compat.enchanting;

import dev.cydaro.rebalance.compat.CompatibilityModule;

public final class EnchantmentLevelBreakCompatibility implements CompatibilityModule {
    public static final String MOD_ID = "enchantmentlevelbreak";

    @Override
    public String modId() { return MOD_ID; }
}
