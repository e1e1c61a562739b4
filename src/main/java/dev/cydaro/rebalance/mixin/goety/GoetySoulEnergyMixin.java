/*
 * Routes the soul energy that Goety grants in rawHandleKill through SoulSacrificeRuntime first,
 * and pays the normal soul gain only when that runtime declines the kill.
 */
package dev.cydaro.rebalance.mixin.goety;

import com.Polarice3.Goety.utils.SEHelper;

import dev.cydaro.rebalance.compat.goety.SoulSacrificeRuntime;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Pseudo lets the mixin name Goety's class by string, so this mod can still load when Goety is
 * absent.
 */
@Pseudo
@Mixin(targets = "com.Polarice3.Goety.utils.SEHelper", remap = false)
abstract class GoetySoulEnergyMixin {
    /**
     * Replaces only the increaseSouls call inside rawHandleKill, and Redirect passes that call's
     * two arguments followed by the enclosing method's killer, victim, multiplier and damage
     * source.
     */
    @Redirect(method = "rawHandleKill",
            at = @At(value = "INVOKE", target = "Lcom/Polarice3/Goety/utils/SEHelper;increaseSouls", remap = false), remap = false)
    private static void cydaroRebalance$replaceKillSoulsWithAllyHealing(final class_1657 soulRecipient, final int soulEnergy,
                                                                           final class_1309 killer, final class_1309 victim, final int multiplier,
                                                                           final class_1282 source) {
        // Fall back to the normal soul gain when the kill is not converted into ally healing
        if (!SoulSacrificeRuntime.replaceKillSoulGain(soulRecipient, soulEnergy, killer, source)) {
            SEHelper.increaseSouls(soulRecipient, soulEnergy);
        }
    }
}
