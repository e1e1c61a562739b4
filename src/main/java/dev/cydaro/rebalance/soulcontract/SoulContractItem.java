/*
 * Item that binds a clicked living entity to the player through SoulContractManager. The item's
 * own entity interaction and the UseEntityCallback from SoulContractContent both call bindPet, so
 * both paths share the same checks, messages and consumption. bindPet acts only on the server with
 * a server player, sends one chat message for each bind outcome, and removes one item from the
 * stack only after a successful bind by a player for whom method_7337 is false. The tooltip always
 * shows three fixed lines.
 */
package dev.cydaro.rebalance.soulcontract;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/** Item that binds a clicked living target to the player through a soul contract; consumed on success outside creative mode. */
public final class SoulContractItem extends class_1792 {
    SoulContractItem(final class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7847(
            final class_1799 stack,
            final class_1657 player,
            final class_1309 target,
            final class_1268 hand) {
        return bindPet(stack, player, target, hand);
    }

    class_1269 bindPet(
            final class_1799 stack,
            final class_1657 player,
            final class_1309 target,
            final class_1268 hand) {
        // When the world's field_9236 flag is set, the method returns field_5812 without
        // contacting the manager.
        if (player.method_37908().field_9236) {
            return class_1269.field_5812;
        }
        // Any player that is not a class_3222 is passed over with field_5811.
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        final SoulContractManager.BindOutcome outcome = SoulContractManager.bind(serverPlayer, target);
        // The switch has no default, so a new BindOutcome constant will not compile until it is
        // given a message here. BOUND uses one format, and every failure uses another.
        final class_2561 message = switch (outcome) {
            case BOUND -> class_2561.method_43469(
                    "message.cydaro_rebalance.soul_contract.bound", target.method_5476())
                    .method_27692(class_124.field_1076);
            case FEATURE_DISABLED -> class_2561.method_43471("message.cydaro_rebalance.soul_contract.disabled")
                    .method_27692(class_124.field_1061);
            case NOT_OWNER -> class_2561.method_43471("message.cydaro_rebalance.soul_contract.not_owner")
                    .method_27692(class_124.field_1061);
            case INVALID_PET -> class_2561.method_43471("message.cydaro_rebalance.soul_contract.invalid_pet")
                    .method_27692(class_124.field_1061);
            case OWNER_ALREADY_BOUND -> class_2561.method_43471("message.cydaro_rebalance.soul_contract.owner_already_bound")
                    .method_27692(class_124.field_1061);
            case PET_ALREADY_BOUND -> class_2561.method_43471("message.cydaro_rebalance.soul_contract.pet_already_bound")
                    .method_27692(class_124.field_1061);
        };
        serverPlayer.method_7353(message, false);
        // A failed bind never uses up the item, and a player for whom method_7337 is true keeps it
        // even after a success.
        if (outcome == SoulContractManager.BindOutcome.BOUND && !serverPlayer.method_7337()) {
            stack.method_7934(1);
        }
        // Every server-side outcome, failures included, returns field_21466.
        return class_1269.field_21466;
    }

    @Override
    public void method_7851(
            final class_1799 stack,
            @Nullable final class_1937 world,
            final List<class_2561> tooltip,
            final class_1836 context) {
        tooltip.add(class_2561.method_43471("tooltip.cydaro_rebalance.soul_contract.use").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("tooltip.cydaro_rebalance.soul_contract.protection").method_27692(class_124.field_1076));
        tooltip.add(class_2561.method_43471("tooltip.cydaro_rebalance.soul_contract.cost").method_27692(class_124.field_1079));
    }
}
