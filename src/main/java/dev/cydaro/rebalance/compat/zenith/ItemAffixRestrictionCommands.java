/*
 * Adds two operator commands under the shared cydaro_rebalance root for the item-affix restriction
 * feature: one reports the active restriction snapshot and the outcome of the last reload, the
 * other checks whether a given Zenith affix at a given rarity would be offered for the held item.
 * The test runs Zenith's own applicability check first and then queries its available-affix pool,
 * so affixes Zenith never offers for the item are told apart from ones absent from the pool. Both
 * commands only read state and change nothing.
 */
package dev.cydaro.rebalance.compat.zenith;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.cydaro.rebalance.affix.ItemAffixRestrictionReloadListener;
import dev.cydaro.rebalance.affix.ItemAffixRestrictionSnapshot;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.shadowsoffire.apotheosis.adventure.affix.Affix;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.adventure.loot.LootCategory;
import dev.shadowsoffire.apotheosis.adventure.loot.LootController;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;

import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

final class ItemAffixRestrictionCommands {
    private ItemAffixRestrictionCommands() {}

    /**
     * Permission level 2 gates the whole branch; the test takes two id arguments of the same type,
     * affix first and rarity second.
     */
    static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(class_2170.method_9247("cydaro_rebalance")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("item_affixes")
                    .then(class_2170.method_9247("inspect").executes(context -> inspect(context.getSource())))
                    .then(class_2170.method_9247("test")
                        .then(class_2170.method_9244("affix", class_2232.method_9441())
                            .then(class_2170.method_9244("rarity", class_2232.method_9441())
                                .executes(context -> test(context.getSource(),
                                    class_2232.method_9443(context, "affix"),
                                    class_2232.method_9443(context, "rarity")))))))));
    }

    /**
     * Counts come from the snapshot fetched once at the start, while the error list is read again
     * for the size shown in the second line.
     */
    private static int inspect(class_2168 source) {
        ItemAffixRestrictionSnapshot snapshot = ItemAffixRestrictionReloadListener.active();
        source.method_9226(() -> class_2561.method_43470("Item-affix restrictions: "
            + snapshot.enabledRestrictionCount() + " enabled / " + snapshot.restrictions().size()
            + " loaded, revision " + snapshot.revision() + ", feature "
            + (ServerConfigManager.active().isEnabled(FeatureFlag.ITEM_AFFIX_RESTRICTIONS) ? "enabled" : "disabled")
            + "."), false);
        if (!ItemAffixRestrictionReloadListener.lastErrors().isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("The last reload was rejected with "
                + ItemAffixRestrictionReloadListener.lastErrors().size() + " error(s); the previous snapshot remains active."), false);
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Returns 0 on every failure and Command.SINGLE_SUCCESS otherwise. Both ids are resolved
     * before the player check, so an unknown affix or rarity is reported even when the sender is
     * not a player; an unknown affix is reported before the rarity is checked.
     */
    private static int test(class_2168 source, class_2960 affixId, class_2960 rarityId) {
        Affix affix = AffixRegistry.INSTANCE.getValue(affixId);
        LootRarity rarity = RarityRegistry.INSTANCE.getValue(rarityId);
        if (affix == null) {
            source.method_9213(class_2561.method_43470("Unknown Zenith affix: " + affixId + "."));
            return 0;
        }
        if (rarity == null) {
            source.method_9213(class_2561.method_43470("Unknown Zenith rarity: " + rarityId + "."));
            return 0;
        }

        class_1799 stack;
        // A sender that is not a player makes method_9207 throw, which is turned into an error
        // reply instead of a command failure.
        try {
            stack = source.method_9207().method_6047();
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470("This test must be run by a player holding an item."));
            return 0;
        }
        if (stack.method_7960()) {
            source.method_9213(class_2561.method_43470("Hold the item whose future affix pool should be tested."));
            return 0;
        }

        LootCategory category = LootCategory.forItem(stack);
        // Failing Zenith's own applicability check is reported as plain feedback and still counts
        // as success.
        if (!affix.canApplyTo(stack, category, rarity)) {
            source.method_9226(() -> class_2561.method_43470(affixId + " is not a native Zenith candidate for the held item at " + rarityId + "."), false);
            return Command.SINGLE_SUCCESS;
        }

        // The pool is requested with an empty set of existing affixes and only this affix's type,
        // so affixes already on the item do not affect the answer; ids are matched with equals.
        boolean present = LootController.getAvailableAffixes(stack, rarity, Set.of(), affix.getType()).stream()
            .anyMatch(holder -> holder.getId().equals(affixId));
        source.method_9226(() -> class_2561.method_43470(affixId + (present ? " is ALLOWED" : " is BLOCKED")
            + " in the held item's future " + rarityId + " affix pool."), false);
        return Command.SINGLE_SUCCESS;
    }
}
