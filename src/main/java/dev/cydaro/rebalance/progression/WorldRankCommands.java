package dev.cydaro.rebalance.progression;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.function.Function;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/**
 * Admin commands under {@code /cydaro_rebalance world_rank}: {@code advance}, {@code set <rank>} and
 * {@code reset} move the world rank through {@link WorldRankManager} and answer with the rank the
 * world is left at.
 */
final class WorldRankCommands {
    private WorldRankCommands() {
    }

    static void register() {
        // Only sources with permission level 2 or above can run any of these commands.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) ->
                dispatcher.register(class_2170.method_9247("cydaro_rebalance").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("world_rank")
                                .then(class_2170.method_9247("advance").executes(context -> change(context.getSource(), WorldRankManager::advance)))
                                .then(class_2170.method_9247("set").then(class_2170.method_9244("rank", IntegerArgumentType.integer(0, WorldRank.values().length - 1))
                                        .executes(context -> change(context.getSource(), server -> WorldRankManager.setRank(server,
                                                WorldRank.fromLevel(IntegerArgumentType.getInteger(context, "rank")))))))
                                .then(class_2170.method_9247("reset").executes(context -> change(context.getSource(), WorldRankManager::reset))))));
    }

    /** Returns 1 when the rank state changed, 0 when world_progression is off or the world was already there. */
    private static int change(final class_2168 source, final Function<MinecraftServer, WorldRankSnapshot> change) {
        // Change is detected by comparing revisions, since the manager raises the revision only
        // when the rank or the unlocked mask actually changes. For example, advance at Rank 4
        // leaves the revision as it was and reports "unchanged".
        final long revision = WorldRankManager.snapshot(source.method_9211()).revision();
        final WorldRankSnapshot updated = change.apply(source.method_9211());
        final String rank = updated.currentRank().displayName();
        final boolean changed = updated.revision() != revision;
        // Without a change, the feature flag tells "disabled" apart from a request that was
        // already satisfied. It is read after the change attempt.
        final String key = changed ? "changed"
                : ServerConfigManager.active().isEnabled(FeatureFlag.WORLD_PROGRESSION) ? "unchanged" : "disabled";
        // A change is also sent to the other operators, like the other state-changing admin commands.
        source.method_9226(() -> class_2561.method_43469("command.cydaro_rebalance.world_rank." + key, rank), changed);
        // The command result is 1 only for a real change.
        return changed ? 1 : 0;
    }
}
