package dev.cydaro.rebalance.compat.weaponleveling;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.cydaro.rebalance.progression.WorldRankSnapshot;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.weaponleveling.api.LevelingAPI;

/**
 * Registers an operator-only "/cydaro_rebalance weapon_leveling inspect" command that reports
 * the world cap and the held item's stored level state.
 */
final class WeaponLevelingCommands {
    private WeaponLevelingCommands() {}

    static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(class_2170.method_9247("cydaro_rebalance")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("weapon_leveling")
                    .then(class_2170.method_9247("inspect").executes(context -> inspect(context.getSource()))))));
    }

    private static int inspect(class_2168 source) {
        WorldRankSnapshot snapshot = WorldRankManager.snapshot(source.method_9211());
        int cap = WeaponLevelCapRuntime.configuredWorldCap(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("Weapon Leveling rank cap: " + cap + " at "
            + snapshot.currentRank().displayName() + ". Feature: "
            + (ServerConfigManager.active().isEnabled(FeatureFlag.WEAPON_LEVELING_CAPS) ? "enabled" : "disabled") + "."), false);

        // The cap report above is sent first, so a non-player source such as the console still
        // gets it before returning.
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (CommandSyntaxException exception) {
            // Not a player: there is no held item, but the command still counts as a success.
            return Command.SINGLE_SUCCESS;
        }

        class_1799 stack = player.method_6047();
        if (stack.method_7960() || !LevelingAPI.isLevelableItem(stack)) {
            source.method_9226(() -> class_2561.method_43470("The held item is not levelable."), false);
            return Command.SINGLE_SUCCESS;
        }

        // Reads the tag through the same level and progress keys that the migration clamps, so the
        // values shown match what the clamp compares against. An untagged item reads as an empty
        // tag and is left untagged, since a read-only inspect must not change how it stacks.
        class_2487 nbt = stack.method_7969() == null ? new class_2487() : stack.method_7969();
        source.method_9226(() -> class_2561.method_43470("Held item level: " + nbt.method_10550(WeaponLevelingItemMigration.LEVEL_KEY)
            + ", progress: " + nbt.method_10537(WeaponLevelingItemMigration.PROGRESS_KEY) + "."), false);
        // The backup holds the highest level seen before any clamp. It can stay higher than the
        // current level after several clamps.
        WeaponLevelingItemMigration.BackupState backup = WeaponLevelingItemMigration.backup(stack);
        if (backup != null) {
            source.method_9226(() -> class_2561.method_43470("Saved pre-clamp state: level " + backup.formerLevel()
                + ", progress " + backup.formerProgress() + "."), false);
        }
        return Command.SINGLE_SUCCESS;
    }
}
