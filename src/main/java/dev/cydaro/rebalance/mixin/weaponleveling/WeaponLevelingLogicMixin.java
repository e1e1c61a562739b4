/*
 * Replaces Weapon Leveling's item progress update entirely with CappedLevelingLogic's version,
 * passing the attacker, stack and level through unchanged.
 */
package dev.cydaro.rebalance.mixin.weaponleveling;

import dev.cydaro.rebalance.compat.weaponleveling.CappedLevelingLogic;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net.weaponleveling.util.LevelingLogic", remap = false)
public abstract class WeaponLevelingLogicMixin {
    /**
     * Overwrite discards the original body, so any behaviour the original had must now come from
     * CappedLevelingLogic.
     */
    @Overwrite(remap = false)
    public static void updateProgressItem(final class_1309 attacker, final class_1799 itemStackIn, final int levelIn) {
        CappedLevelingLogic.updateProgressItem(attacker, itemStackIn, levelIn);
    }
}
