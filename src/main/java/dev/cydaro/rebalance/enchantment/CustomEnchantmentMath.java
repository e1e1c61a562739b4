/*
 * Pure formulas for the custom enchantments, where any non-positive input yields 0.
 */
package dev.cydaro.rebalance.enchantment;

public final class CustomEnchantmentMath {
    private CustomEnchantmentMath() {
    }

    public static double subjugationChance(int level, double chancePerLevel) {
        if (level <= 0 || chancePerLevel <= 0.0) {
            return 0.0;
        }
        // Capped at 1. For example, level 5 at 0.25 per level gives 1.25, which is returned as
        // 1.0.
        return Math.min(1.0, level * chancePerLevel);
    }

    public static double soulSacrificeHealing(int soulEnergy, int level, double healthPerSoulPerLevel) {
        if (soulEnergy <= 0 || level <= 0 || healthPerSoulPerLevel <= 0.0) {
            return 0.0;
        }
        return soulEnergy * (double) level * healthPerSoulPerLevel;
    }
}
