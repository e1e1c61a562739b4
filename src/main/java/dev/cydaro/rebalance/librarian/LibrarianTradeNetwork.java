/*
 * Carries librarian offer state between server and client over two Fabric play channels.
 * initialize registers a receiver that decodes selection requests on the networking thread and
 * queues select on the server thread. select checks that the player's open merchant screen matches
 * the sync id and that the villager is trading with that player. It then applies the choice
 * through LibrarianTradeService and finishes with sendState. sendState prunes stale entries from
 * the villager's state map and sends a slot-sorted LibrarianTradeSnapshot.
 */
package dev.cydaro.rebalance.librarian;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.mixin.MerchantScreenHandlerAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1646;
import net.minecraft.class_1728;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class LibrarianTradeNetwork {
    public static final class_2960 STATE_PACKET_ID =
            new class_2960("cydaro_rebalance", "librarian_trade_state");
    public static final class_2960 SELECT_PACKET_ID =
            new class_2960("cydaro_rebalance", "select_librarian_enchantment");

    private LibrarianTradeNetwork() {
    }

    public static void initialize() {
        // Decoding happens before the task is queued, so a truncated or malformed buffer is logged
        // and dropped, and only the decoded values reach the server thread.
        ServerPlayNetworking.registerGlobalReceiver(SELECT_PACKET_ID, (server, player, handler, buffer, responseSender) -> {
            int syncId;
            int slotIndex;
            long revision;
            class_2960 enchantmentId;
            try {
                syncId = buffer.method_10816();
                slotIndex = buffer.method_10816();
                revision = buffer.method_10792();
                enchantmentId = buffer.method_10810();
            } catch (RuntimeException exception) {
                CydaroZenithRebalance.LOGGER.warn(
                        "Rejected malformed librarian enchantment selection from {}.",
                        player.method_7334().getName());
                return;
            }

            // Villager and screen handler state is touched only in the queued task on the server
            // thread.
            server.execute(() -> select(player, syncId, slotIndex, revision, enchantmentId));
        });
    }

    public static void sendState(class_3222 player, class_1646 villager) {
        // Nothing is sent unless the feature is on, the villager is a librarian, the open handler
        // is a class_1728, and the client can receive the state channel.
        if (!LibrarianTradeService.enabled()
                || !LibrarianTradeService.isLibrarian(villager)
                || !(player.field_7512 instanceof class_1728 handler)
                || !ServerPlayNetworking.canSend(player, STATE_PACKET_ID)) {
            return;
        }

        Map<Integer, LibrarianOfferState> states = ((SearchableLibrarianData) villager).cydaroRebalance$getSearchableOffers();
        List<LibrarianTradeSnapshot.Slot> slots = new ArrayList<>();

        // Drop states whose slot no longer exists or whose offer can no longer be reconciled.
        Iterator<Map.Entry<Integer, LibrarianOfferState>> iterator = states.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, LibrarianOfferState> entry = iterator.next();
            LibrarianOfferState state = entry.getValue();
            // A key at or beyond the offer count points at no offer and is removed; with 5 offers,
            // keys 0 to 4 survive and key 5 is dropped.
            if (entry.getKey() < 0 || entry.getKey() >= villager.method_8264().size()) {
                iterator.remove();
                continue;
            }

            class_1914 offer = villager.method_8264().get(entry.getKey());
            // An unlocked state whose offer has drifted is re-applied. A locked state, or one that
            // can't be re-applied, is removed from the map and not sent.
            if (!LibrarianTradeService.stateMatchesOffer(state, offer)) {
                if (state.locked() || !LibrarianTradeService.applySelection(villager, offer, state)) {
                    iterator.remove();
                    continue;
                }
            }

            // Locked slots send no candidates because select refuses to change them.
            List<class_2960> candidates = state.locked()
                    ? List.of()
                    : LibrarianTradePolicy.candidates(state.generationLevel(), ServerConfigManager.active().librarianTrades());
            slots.add(new LibrarianTradeSnapshot.Slot(
                    state.slotIndex(),
                    state.generationLevel(),
                    state.locked(),
                    state.selectedEnchantment(),
                    state.revision(),
                    candidates
            ));
        }

        slots.sort(Comparator.comparingInt(LibrarianTradeSnapshot.Slot::slotIndex));
        class_2540 buffer = PacketByteBufs.create();
        new LibrarianTradeSnapshot(handler.field_7763, villager.method_5667(), slots).write(buffer);
        ServerPlayNetworking.send(player, STATE_PACKET_ID, buffer);
    }

    /**
     * Comparing the sync id rejects requests aimed at a screen the player has since closed or
     * replaced.
     */
    private static void select(class_3222 player, int syncId, int slotIndex, long revision, class_2960 enchantmentId) {
        if (!LibrarianTradeService.enabled()
                || player.field_7512.field_7763 != syncId
                || !(player.field_7512 instanceof class_1728 handler)) {
            return;
        }

        class_1915 merchant = ((MerchantScreenHandlerAccessor) handler).cydaroRebalance$getMerchant();
        if (!(merchant instanceof class_1646 villager) || villager.method_8257() != player) {
            return;
        }

        // On success the offer list is resent so the client shows the new book and price.
        // sendState runs on success and on rejection, so a refused request such as a stale
        // revision still resyncs the client.
        if (LibrarianTradeService.select(villager, slotIndex, revision, enchantmentId)) {
            handler.method_7650(slotIndex);
            player.method_17354(
                    handler.field_7763,
                    villager.method_8264(),
                    villager.method_7231().method_16925(),
                    villager.method_19269(),
                    villager.method_19270(),
                    villager.method_20708()
            );
        }
        sendState(player, villager);
    }
}
