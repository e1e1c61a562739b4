/*
 * Holds the choice state of one librarian enchanted-book offer slot as an immutable record, and
 * writes it to and reads it from a class_2487 tagged with a schema version. The compact
 * constructor rejects negative slots and revisions, levels outside the configured villager-level
 * bounds, and a null enchantment, so an instance built here or by fromNbt is within range.
 * withSelection and lock return copies with the revision raised by one, and callers compare
 * revisions to spot stale requests.
 */
package dev.cydaro.rebalance.librarian;

import dev.cydaro.rebalance.config.ServerConfig.LibrarianTradeSettings;

import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2960;

public record LibrarianOfferState(
        int slotIndex,
        int generationLevel,
        boolean locked,
        class_2960 selectedEnchantment,
        long revision
) {
    /**
     * toNbt writes this value, and fromNbt requires an exact match; any other stored version makes
     * fromNbt return empty.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;

    public LibrarianOfferState {
        if (slotIndex < 0) {
            throw new IllegalArgumentException("Librarian offer slot cannot be negative.");
        }
        if (generationLevel < LibrarianTradeSettings.MINIMUM_VILLAGER_LEVEL
                || generationLevel > LibrarianTradeSettings.MAXIMUM_VILLAGER_LEVEL) {
            throw new IllegalArgumentException("Librarian offer generation level must be between "
                    + LibrarianTradeSettings.MINIMUM_VILLAGER_LEVEL + " and " + LibrarianTradeSettings.MAXIMUM_VILLAGER_LEVEL + ".");
        }
        if (selectedEnchantment == null) {
            throw new IllegalArgumentException("Selected librarian enchantment cannot be null.");
        }

        if (revision < 0L) {
            throw new IllegalArgumentException("Librarian offer revision cannot be negative.");
        }
    }

    /**
     * A locked state comes back unchanged with the same revision. Otherwise the revision rises by
     * one even if the enchantment is the same, so revision 3 becomes 4. A null enchantment makes
     * the constructor throw.
     */
    public LibrarianOfferState withSelection(class_2960 enchantment) {
        if (locked) {
            return this;
        }

        return new LibrarianOfferState(slotIndex, generationLevel, false, enchantment, revision + 1L);
    }

    public LibrarianOfferState lock() {
        return locked ? this : new LibrarianOfferState(slotIndex, generationLevel, true, selectedEnchantment, revision + 1L);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("schema_version", CURRENT_SCHEMA_VERSION);
        nbt.method_10569("slot", slotIndex);
        nbt.method_10569("generation_level", generationLevel);
        nbt.method_10556("locked", locked);
        nbt.method_10582("selected_enchantment", selectedEnchantment.toString());
        nbt.method_10544("revision", revision);
        return nbt;
    }

    /**
     * A constructor rule violation, such as a stored negative slot, is caught and returned as
     * empty instead of an exception.
     */
    public static Optional<LibrarianOfferState> fromNbt(class_2487 nbt) {
        if (nbt.method_10550("schema_version") != CURRENT_SCHEMA_VERSION) {
            return Optional.empty();
        }

        class_2960 selected = class_2960.method_12829(nbt.method_10558("selected_enchantment"));
        if (selected == null) {
            return Optional.empty();
        }

        try {
            return Optional.of(new LibrarianOfferState(
                    nbt.method_10550("slot"),
                    nbt.method_10550("generation_level"),
                    nbt.method_10577("locked"),
                    selected,
                    nbt.method_10537("revision")
            ));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }
}
