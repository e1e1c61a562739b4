/*
 * When a server player kills something with the soul-sacrifice enchantment on the main hand, the
 * soul energy Goety would grant is turned into healing for loaded allies. The raw energy first
 * passes through Goety's soul-gain event factory and is floored at zero, then
 * CustomEnchantmentMath scales it by the enchantment level and the configured health per soul per
 * level. A true result tells the caller the soul gain was replaced; false leaves the gain to
 * Goety.
 */
package dev.cydaro.rebalance.compat.goety;

import com.Polarice3.Goety.common.events.spell.GoetyEventFactory;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.enchantment.CustomEnchantmentMath;
import dev.cydaro.rebalance.enchantment.CustomEnchantmentRuntime;
import dev.cydaro.rebalance.enchantment.CydaroEnchantments;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

public final class SoulSacrificeRuntime {
    private SoulSacrificeRuntime() {}

    public static boolean replaceKillSoulGain(
            class_1657 soulRecipient, int rawSoulEnergy,
            class_1309 killer, class_1282 source) {
        ServerConfig config = ServerConfigManager.active();
        // The recipient must be a server player who is the killer and both entities of the damage
        // source, so kills where the direct source differs, such as a projectile, fall through.
        if (!config.isEnabled(FeatureFlag.CUSTOM_ENCHANTMENTS)
                || !config.customEnchantments().soulSacrificeEnabled()
                || !(soulRecipient instanceof class_3222 player)
                || killer != player
                || source.method_5529() != player
                || source.method_5526() != player) return false;
        int level = CustomEnchantmentRuntime.levelOnMainHand(
                player, CydaroEnchantments.SOUL_SACRIFICE);
        if (level <= 0) return false; // Goety remains the vanilla soul-gain authority.
        // Goety's event may change the amount; a negative result becomes 0 and so gives zero
        // healing.
        int adjustedSoulEnergy = Math.max(
                0, GoetyEventFactory.onSoulEnergyGain(player, rawSoulEnergy));
        double healing = CustomEnchantmentMath.soulSacrificeHealing(
                adjustedSoulEnergy, level,
                config.customEnchantments().soulSacrificeHealthPerSoulPerLevel());
        // All of the converted energy goes to ally healing; the player gets no souls from this
        // kill.
        CustomEnchantmentRuntime.healLoadedAllies(player, healing);
        return true;
    }
}
