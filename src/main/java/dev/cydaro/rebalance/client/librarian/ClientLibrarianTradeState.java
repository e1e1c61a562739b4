/*
 * Holds the librarian trade snapshot most recently received from the server and sends the player's
 * enchantment choice back. The receiver decodes each state packet and replaces the stored snapshot
 * on the client thread, and a disconnect clears it. slot answers only for the syncId the snapshot
 * was sent for, and select writes the packet that carries a choice.
 */
package dev.cydaro.rebalance.client.librarian;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.librarian.LibrarianTradeNetwork;
import dev.cydaro.rebalance.librarian.LibrarianTradeSnapshot;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Caches the server-sent snapshot for the currently open Librarian and sends enchantment
 * selections back to the server.
 */
@Environment(EnvType.CLIENT)
public final class ClientLibrarianTradeState {

  /**
   * Holds one snapshot at a time: a newer packet replaces it whatever its syncId, and null means
   * there is none.
   */
  private static final AtomicReference<LibrarianTradeSnapshot> ACTIVE = new AtomicReference<>();

  private ClientLibrarianTradeState() {
  }

  public static void initialize() {
    ClientPlayNetworking.registerGlobalReceiver(
        LibrarianTradeNetwork.STATE_PACKET_ID,
        (client, networkHandler, buffer, responseSender) -> {
          final LibrarianTradeSnapshot snapshot;
          try {
            // A malformed packet is logged and dropped here, so the previous snapshot stays in
            // place.
            snapshot = LibrarianTradeSnapshot.read(buffer);
          } catch (final RuntimeException exception) {
            CydaroZenithRebalance.LOGGER.error("Rejected invalid librarian trade state: {}",
                exception.getMessage());
            return;
          }
          client.execute(() -> ACTIVE.set(snapshot));
        });
    ClientPlayConnectionEvents.DISCONNECT.register((networkHandler, client) -> ACTIVE.set(null));
  }

  public static Optional<LibrarianTradeSnapshot.Slot> slot(final int syncId, final int slotIndex) {
    final LibrarianTradeSnapshot snapshot = ACTIVE.get();
    // A snapshot for a different syncId belongs to another open handler and is treated as absent,
    // the same as no snapshot at all.
    if (snapshot == null || snapshot.syncId() != syncId) {
      return Optional.empty();
    }
    // If several slots share an index, the first one in list order is returned.
    return snapshot.slots().stream()
        .filter(slot -> slot.slotIndex() == slotIndex)
        .findFirst();
  }

  public static void select(final int syncId, final LibrarianTradeSnapshot.Slot slot,
      final class_2960 enchantmentId) {
    final class_2540 buffer = PacketByteBufs.create();
    // The fields go in a fixed order (syncId, slot index, the slot's revision, then the
    // enchantment id), and the server must read them in that order. The revision is the one from
    // the snapshot this slot came from.
    buffer.method_10804(syncId);
    buffer.method_10804(slot.slotIndex());
    buffer.method_10791(slot.revision());
    buffer.method_10812(enchantmentId);
    ClientPlayNetworking.send(LibrarianTradeNetwork.SELECT_PACKET_ID, buffer);
  }
}
