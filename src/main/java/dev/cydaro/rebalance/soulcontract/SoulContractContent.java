/*
 * Registers the soul contract item and wires its entity-click handling. The item is registered
 * once, in the static initializer, when the class loads. initialize adds the item to one creative
 * tab and installs a UseEntityCallback that works out which hand holds a contract and then passes
 * the click to SoulContractItem.bindPet. A static flag under a synchronized method keeps repeat
 * calls from registering the callbacks twice.
 */
package dev.cydaro.rebalance.soulcontract;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/** Registers the bind contract item and its use callback. */
public final class SoulContractContent {
    public static final class_2960 SOUL_CONTRACT_ID =
            new class_2960("cydaro_rebalance", "soul_contract");
    /**
     * The stack size is capped at 1.
     */
    public static final class_1792 SOUL_CONTRACT = class_2378.method_10230(
            class_7923.field_41178,
            SOUL_CONTRACT_ID,
            new SoulContractItem(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));

    private static boolean initialized;

    private SoulContractContent() {
    }

    /** Idempotently installs the item-group entry and the entity use callback. */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(entries -> entries.method_45421(SOUL_CONTRACT));
        UseEntityCallback.EVENT.register((player, level, requestedHand, entity, hitResult) -> {
            // A null hand means no contract applies to this click, and the click passes through
            // with field_5811.
            final class_1268 hand = contractHand(player.method_6047(), player.method_6079(), requestedHand);
            if (hand == null || !(entity instanceof class_1309 pet)) {
                return class_1269.field_5811;
            }
            // When method_7325 is true, the click returns field_5814 without binding.
            if (player.method_7325()) {
                return class_1269.field_5814;
            }
            final class_1799 contract = player.method_5998(hand);
            // The registered value is the SoulContractItem created above, so the cast holds.
            return ((SoulContractItem) SOUL_CONTRACT).bindPet(contract, player, pet, hand);
        });
        initialized = true;
    }

    /**
     * Chooses the hand to use, or null. The requested hand wins when it holds a contract. A
     * main-hand click with the contract only in the offhand still uses the offhand. An offhand
     * click while only the main hand holds one returns null.
     */
    private static class_1268 contractHand(
            final class_1799 mainHand,
            final class_1799 offhand,
            final class_1268 requestedHand) {
        if (requestedHand == class_1268.field_5808 && mainHand.method_31574(SOUL_CONTRACT)) {
            return class_1268.field_5808;
        }
        if (requestedHand == class_1268.field_5810 && offhand.method_31574(SOUL_CONTRACT)) {
            return class_1268.field_5810;
        }
        if (requestedHand == class_1268.field_5808 && offhand.method_31574(SOUL_CONTRACT)) {
            return class_1268.field_5810;
        }
        return null;
    }
}
