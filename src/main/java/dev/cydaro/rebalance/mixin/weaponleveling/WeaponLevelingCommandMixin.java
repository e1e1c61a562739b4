/*
 * Re-applies the world-rank level cap after each of four Weapon Leveling item commands. These are
 * set level, set points, add level and add points. Each RETURN injection hands the command's
 * source and target player to clampAndReport. That method clamps the target's held item and tells
 * the command source only when the item actually changed.
 */
package dev.cydaro.rebalance.mixin.weaponleveling;

import com.mojang.brigadier.context.CommandContext;

import dev.cydaro.rebalance.compat.weaponleveling.WeaponLevelCapRuntime;
import dev.cydaro.rebalance.compat.weaponleveling.WeaponLevelingItemMigration;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pseudo lets the target be named by string, so the mixin is skipped instead of failing when
 * Weapon Leveling is not installed.
 */
@Pseudo
@Mixin(targets = "net.weaponleveling.server.command.ItemLevelCommand", remap = false)
public abstract class WeaponLevelingCommandMixin {
    /**
     * Injecting at RETURN means the command has already written its new level. Any value above the
     * cap is therefore clamped right away instead of persisting.
     */
    @Inject(method = "setLevelCommand", at = @At("RETURN"))
    private static void cydaroRebalance$clampSetLevel(final class_2168 sourceIn, final class_3222 playerIn,
                                                         final int levelIn, final CommandContext<class_2168> ctx,
                                                         final CallbackInfoReturnable<Integer> callback) {
        clampAndReport(sourceIn, playerIn);
    }

    /**
     * Same clamp after points are set. Points can raise the level indirectly, so this path needs
     * the check as well.
     */
    @Inject(method = "setPointCommand", at = @At("RETURN"))
    private static void cydaroRebalance$clampSetPoints(final class_2168 sourceIn, final class_3222 playerIn,
                                                          final long pointsIn, final CommandContext<class_2168> ctx,
                                                          final CallbackInfoReturnable<Integer> callback) {
        clampAndReport(sourceIn, playerIn);
    }

    /**
     * Adding levels can push the item past the cap just as setting them can.
     */
    @Inject(method = "addLevelCommand", at = @At("RETURN"))
    private static void cydaroRebalance$clampAddLevel(final class_2168 sourceIn, final class_3222 playerIn,
                                                         final int levelIn, final CommandContext<class_2168> ctx,
                                                         final CallbackInfoReturnable<Integer> callback) {
        clampAndReport(sourceIn, playerIn);
    }

    /**
     * Adding points is the last command that can raise the level, so it gets the same check.
     */
    @Inject(method = "addPointCommand", at = @At("RETURN"))
    private static void cydaroRebalance$clampAddPoints(final class_2168 sourceIn, final class_3222 playerIn,
                                                          final int pointsIn, final CommandContext<class_2168> ctx,
                                                          final CallbackInfoReturnable<Integer> callback) {
        clampAndReport(sourceIn, playerIn);
    }

    /**
     * Shared by all four injections, so every command path applies the same clamp and message.
     */
    private static void clampAndReport(final class_2168 source, final class_3222 player) {
        // Clamps the item held by the player the command targeted, which need not be the player
        // who ran the command.
        final WeaponLevelingItemMigration.ClampResult result = WeaponLevelCapRuntime.clampHeldForCommand(player);
        // Unchanged results stay silent, so commands that stay within the cap produce no extra
        // output.
        if (result.changed()) {
            // The message is built lazily through a supplier. The false flag keeps this feedback
            // from being broadcast to other operators.
            source.method_9226(() -> class_2561.method_43470("Cydaro world rank capped the held item at level "
                    + result.effectiveCap() + "; its former level was saved on the item."), false);
        }
    }
}
