/*
 * The ritual accepts an activation item only when isLegalUpgrade passes, which it checks during
 * identification, during validation and again at finish. isLegalUpgrade combines two server
 * feature flags, the transition mapped to this recipe's id, the gem quality cap for the current
 * world rank, GemUpgradePolicy validation and Apotheosis rarity ordinals. At finish the upgrade is
 * applied to the stack from method_7972, the pedestal ingredients are taken in one Fabric
 * transaction, and only then does the upgraded stack replace altar slot 0 and go to super.finish.
 */
package dev.cydaro.rebalance.compat.goety;

import cn.sh1rocu.goety.util.transfer.ItemStackHandler;

import com.Polarice3.Goety.common.blocks.entities.DarkAltarBlockEntity;
import com.Polarice3.Goety.common.blocks.entities.PedestalBlockEntity;
import com.Polarice3.Goety.common.crafting.RitualRecipe;
import com.Polarice3.Goety.common.ritual.Ritual;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.gem.GemQualityPolicy;
import dev.cydaro.rebalance.gem.GemUpgradePolicy;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Goety ritual that upgrades an Apotheosis gem by one rarity step. */
public final class GemUpgradeRitual extends Ritual {
    public GemUpgradeRitual(RitualRecipe recipe) { super(recipe); }

    @Override
    public boolean identify(
            class_1937 world, class_2338 pos, class_1657 player,
            class_1799 activation) {
        // Adds the upgrade rules on top of Goety's own recipe matching; both must hold.
        return super.identify(world, pos, player, activation)
                && this.isLegalUpgrade(world, activation);
    }

    @Override
    public boolean isValid(
            class_1937 world, class_2338 pos, DarkAltarBlockEntity altar, class_1657 player,
            class_1799 activation, List<class_1856> remainingIngredients) {
        // Same added rules while the ritual is being checked, so a gem that stops qualifying fails
        // validation.
        return super.isValid(world, pos, altar, player, activation, remainingIngredients)
                && this.isLegalUpgrade(world, activation);
    }

    /**
     * Returns true without touching any pedestal; the ingredients are taken only at finish, all at
     * once.
     */
    public boolean consumeAdditionalIngredients(
            class_1937 world, class_2338 pos, class_1657 player,
            List<class_1856> remainingIngredients, int currentTime, List<class_1799> consumedIngredients) {
        return true;
    }

    @Override
    public void finish(
            class_1937 world, class_2338 pos, DarkAltarBlockEntity altar, class_1657 player,
            class_1799 activation) {
        // Transition is looked up by recipe id; none means this recipe has no upgrade mapping.
        GemUpgradePolicy.Transition transition = GemUpgradePolicy.transitionFor(this.recipeId()).orElse(null);
        // Everything is checked again because config, world rank or the altar item can change
        // after identification; failure leaves the altar and pedestals untouched.
        if (!this.isLegalUpgrade(world, activation) || transition == null) {
            player.method_7353(
                    class_2561.method_43471(
                            "message.cydaro_rebalance.gem_ritual.invalid_finish"),
                    true);
            return;
        }
        // The upgrade is built on this stack, so the early returns below leave the activation item
        // in the altar as it was.
        class_1799 upgraded = activation.method_7972();
        class_2487 upgradedNbt = upgraded.method_7969();
        // A stack with no NBT cannot carry gem data, so it gets the same invalid message as a
        // refused transition.
        if (upgradedNbt == null || !GemUpgradePolicy.applyUpgrade(upgradedNbt, transition)) {
            player.method_7353(
                    class_2561.method_43471(
                            "message.cydaro_rebalance.gem_ritual.invalid_finish"),
                    true);
            return;
        }
        // Runs after the upgrade is known to apply, so no materials are used for an upgrade that
        // would fail.
        if (!this.consumeAllIngredientsAtomically(world, pos)) {
            player.method_7353(
                    class_2561.method_43471(
                            "message.cydaro_rebalance.gem_ritual.materials_changed"),
                    true);
            return;
        }
        // Marking the block entity dirty and then network dirty stores the new slot contents and
        // sends them to clients.
        altar.itemStackHandler.setStackInSlot(0, upgraded);
        ((class_2586) altar).method_5431();
        altar.markNetworkDirty();
        // Goety's finish gets the upgraded stack rather than the original activation.
        super.finish(world, pos, altar, player, upgraded);
    }

    private boolean isLegalUpgrade(class_1937 world, class_1799 activation) {
        // Rejected on the client side, without a server, or with an empty activation stack.
        if (world.field_9236 || world.method_8503() == null || activation.method_7960()) {
            return false;
        }
        ServerConfig config = ServerConfigManager.active();
        // Both the Goety ritual flag and the general gem rules flag must be on.
        if (!config.isEnabled(FeatureFlag.GOETY_GEM_RITUALS)
                || !config.isEnabled(FeatureFlag.GEM_RULES)) {
            return false;
        }
        GemUpgradePolicy.Transition transition = GemUpgradePolicy.transitionFor(this.recipeId()).orElse(null);
        if (transition == null) return false;
        // The cap comes from the current world rank, for example a rank whose maximum quality sits
        // below the target quality blocks the upgrade.
        WorldRank rank = WorldRankManager.snapshot(world.method_8503()).currentRank();
        String maximumQuality = config.gems().maximumQualityFor(rank);
        if (GemUpgradePolicy.validate(
                class_7923.field_41178.method_10221(activation.method_7909()),
                activation.method_7969(), transition, maximumQuality) != GemUpgradePolicy.Validation.ALLOWED) {
            return false;
        }
        DynamicHolder<Gem> gem = GemItem.getGem(activation);
        DynamicHolder<LootRarity> currentRarity = AffixHelper.getRarity(activation);
        LootRarity targetRarity = RarityRegistry.INSTANCE.getValue(
                new class_2960(transition.targetQualityId()));
        // Unresolved gem or rarity holders, or an unknown target rarity id, reject the upgrade.
        if (!gem.isBound() || !currentRarity.isBound() || targetRarity == null) return false;
        int targetOrder = targetRarity.ordinal();
        // Target must be exactly one rarity above the current one and within the gem's own range:
        // current ordinal 2, target 3, gem range 1 to 4 passes, while a range ending at 2 fails.
        return currentRarity.get().ordinal() + 1 == targetOrder
                && gem.get().getMinRarity().ordinal() <= targetOrder
                && gem.get().getMaxRarity().ordinal() >= targetOrder
                && !GemQualityPolicy.isAbove(transition.targetQualityId(), maximumQuality);
    }

    private boolean consumeAllIngredientsAtomically(class_1937 world, class_2338 pos) {
        // Mutable copy of the recipe ingredients, so each one can be removed once it is matched.
        List<class_1856> remaining = new ArrayList<>(((class_1860) this.recipe).method_8117());
        // Extractions stay pending until commit; each early return closes the transaction
        // uncommitted, which undoes every extraction made so far.
        try (Transaction transaction = Transaction.openOuter()) {
            for (PedestalBlockEntity pedestal : this.getPedestals(world, pos)) {
                // Once every ingredient is matched, the remaining pedestals are left alone.
                if (remaining.isEmpty()) break;
                ItemStackHandler handler = pedestal.itemStackHandler;
                class_1799 stack = handler.getStackInSlot(0);
                if (stack.method_7960()) continue;
                // Each pedestal supplies at most one item to the first ingredient still unmatched
                // that accepts it.
                int matchingIndex = matchingIngredient(remaining, stack);
                if (matchingIndex < 0) continue;
                long extracted = handler.extract(ItemVariant.of(stack), 1L, transaction);
                // A pedestal that cannot give exactly one item fails the whole consumption.
                if (extracted != 1L) return false;
                remaining.remove(matchingIndex);
            }
            // Pedestals that could not cover every ingredient also abort.
            if (!remaining.isEmpty()) return false;
            transaction.commit();
            return true;
        }
    }

    /**
     * Index of the first ingredient accepting the stack, or -1 when none does.
     */
    private static int matchingIngredient(List<class_1856> remaining, class_1799 stack) {
        for (int index = 0; index < remaining.size(); index++) {
            if (remaining.get(index).method_8093(stack)) return index;
        }
        return -1;
    }

    private class_2960 recipeId() {
        // Recipe id, used as the key for GemUpgradePolicy transitions.
        return ((class_1860) this.recipe).method_8114();
    }
}
