/*
 * Describes the librarian state sent to a client: the screen's sync id, the villager's UUID, and
 * one Slot per tracked offer with its allowed candidate ids. write and read handle fields in the
 * same order, so a change to one must be mirrored in the other. The record and Slot both copy
 * their lists with List.copyOf and check ranges when built.
 */
package dev.cydaro.rebalance.librarian;

import dev.cydaro.rebalance.config.ServerConfig.LibrarianTradeSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record LibrarianTradeSnapshot(int syncId, UUID villagerUuid, List<Slot> slots) {
    /**
     * Both the constructor and read enforce this limit, so a sender with more than 64 slots makes
     * the constructor throw.
     */
    private static final int MAXIMUM_SLOTS = 64;
    /**
     * read checks this limit before allocating each candidate list.
     */
    private static final int MAXIMUM_CANDIDATES = 4_096;

    public LibrarianTradeSnapshot {
        // The copy happens before the size check, so later changes to the caller's list can't
        // alter the snapshot; List.copyOf also rejects null elements.
        slots = List.copyOf(slots);
        if (syncId < 0 || slots.size() > MAXIMUM_SLOTS) {
            throw new IllegalArgumentException("Invalid librarian trade snapshot.");
        }
    }

    public void write(class_2540 buffer) {
        buffer.method_10804(syncId);
        buffer.method_10797(villagerUuid);
        buffer.method_10804(slots.size());
        for (Slot slot : slots) {
            buffer.method_10804(slot.slotIndex());
            buffer.method_10804(slot.generationLevel());
            buffer.writeBoolean(slot.locked());
            buffer.method_10812(slot.selectedEnchantment());
            buffer.method_10791(slot.revision());
            buffer.method_10804(slot.candidates().size());
            slot.candidates().forEach(buffer::method_10812);
        }
    }

    public static LibrarianTradeSnapshot read(class_2540 buffer) {
        int syncId = buffer.method_10816();
        UUID villagerUuid = buffer.method_10790();
        int slotCount = buffer.method_10816();
        // The count is checked before the list is sized, so a bogus huge or negative count fails
        // at once.
        if (slotCount < 0 || slotCount > MAXIMUM_SLOTS) {
            throw new IllegalArgumentException("Invalid librarian offer-state count " + slotCount + ".");
        }

        List<Slot> slots = new ArrayList<>(slotCount);
        for (int slotNumber = 0; slotNumber < slotCount; slotNumber++) {
            int slotIndex = buffer.method_10816();
            int generationLevel = buffer.method_10816();
            boolean locked = buffer.readBoolean();
            class_2960 selected = buffer.method_10810();
            long revision = buffer.method_10792();
            int candidateCount = buffer.method_10816();
            if (candidateCount < 0 || candidateCount > MAXIMUM_CANDIDATES) {
                throw new IllegalArgumentException("Invalid librarian enchantment candidate count "
                        + candidateCount + ".");
            }

            List<class_2960> candidates = new ArrayList<>(candidateCount);
            for (int candidate = 0; candidate < candidateCount; candidate++) {
                candidates.add(buffer.method_10810());
            }
            // Slot's constructor checks index, level and revision again, so an out-of-range
            // decoded value throws IllegalArgumentException.
            slots.add(new Slot(slotIndex, generationLevel, locked, selected, revision, candidates));
        }

        return new LibrarianTradeSnapshot(syncId, villagerUuid, slots);
    }

    public record Slot(
            int slotIndex,
            int generationLevel,
            boolean locked,
            class_2960 selectedEnchantment,
            long revision,
            List<class_2960> candidates
    ) {
        public Slot {
            if (slotIndex < 0 || generationLevel < LibrarianTradeSettings.MINIMUM_VILLAGER_LEVEL
                    || generationLevel > LibrarianTradeSettings.MAXIMUM_VILLAGER_LEVEL || revision < 0L) {
                throw new IllegalArgumentException("Invalid librarian slot snapshot.");
            }
            // Copying after validation makes each slot's candidate list unmodifiable.
            candidates = List.copyOf(candidates);
        }
    }
}
