/*
 * Adds an operator command that reports the gem quality cap configured for the server's current
 * world rank and whether gem rules are on, then describes the gem state of the sender's held item.
 * The held stack is treated as a loose gem when both its gem and its rarity resolve, and otherwise
 * its socketed gems are listed. Nothing is changed by the command.
 */
package dev.cydaro.rebalance.compat.zenith;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

final class ZenithGemCommands {
    private ZenithGemCommands() {}

    static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(class_2170.method_9247("cydaro_rebalance")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("gems").then(class_2170.method_9247("inspect")
                    .executes(context -> inspect(context.getSource()))))));
    }

    private static int inspect(class_2168 source) {
        // The cap comes straight from config for this rank and is printed as stored, without being
        // looked up in the rarity registry.
        WorldRank rank = WorldRankManager.snapshot(source.method_9211()).currentRank();
        String maximum = ServerConfigManager.active().gems().maximumQualityFor(rank);
        source.method_9226(() -> class_2561.method_43470("Gem quality cap: " + maximum + " at " + rank.displayName()
            + ". Feature: " + (ServerConfigManager.active().isEnabled(FeatureFlag.GEM_RULES) ? "enabled" : "disabled") + "."), false);

        class_1799 held;
        // A console or other non-player sender gets only the cap line, and the command still
        // counts as a success.
        try {
            held = source.method_9207().method_6047();
        } catch (CommandSyntaxException exception) {
            return Command.SINGLE_SUCCESS;
        }
        if (held.method_7960()) {
            source.method_9226(() -> class_2561.method_43470("No held item to inspect."), false);
            return Command.SINGLE_SUCCESS;
        }

        DynamicHolder<Gem> gem = GemItem.getGem(held);
        DynamicHolder<LootRarity> rarity = AffixHelper.getRarity(held);
        // Both holders must be bound; a gem item whose rarity does not resolve falls through to
        // the socket listing.
        if (gem.isBound() && rarity.isBound()) {
            source.method_9226(() -> class_2561.method_43470("Held gem: " + gem.getId() + " at " + rarity.getId() + "."), false);
            return Command.SINGLE_SUCCESS;
        }

        // Entries with an unbound gem or rarity are skipped, so a stack holding only such entries
        // reports no socketed gems; each kept entry prints as gem id, "@", rarity id, joined by a
        // comma and space.
        String socketed = SocketHelper.getGems(held).stream()
            .filter(instance -> instance.gem().isBound() && instance.rarity().isBound())
            .map(instance -> instance.gem().getId() + "@" + instance.rarity().getId())
            .collect(Collectors.joining(", "));
        source.method_9226(() -> class_2561.method_43470(socketed.isEmpty()
            ? "Held item has no socketed gems." : "Socketed gems: " + socketed), false);
        return Command.SINGLE_SUCCESS;
    }
}
