/*
 * Rewrites librarians' enchanted-book offers to sell one level-I book whose enchantment a player
 * can choose. It keeps one LibrarianOfferState per offer slot in the map the villager exposes
 * through SearchableLibrarianData. registerGeneratedOffers creates states for newly generated book
 * offers, and select applies a player's choice after checking the revision. validateBeforePurchase
 * repairs a state that no longer fits its offer or the config. applySelection rewrites the sold
 * item and price, and lockPurchasedOffer freezes a slot once it is bought.
 */
package dev.cydaro.rebalance.librarian;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1646;
import net.minecraft.class_1772;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3852;
import net.minecraft.class_7923;

public final class LibrarianTradeService {
    private LibrarianTradeService() {
    }

    public static boolean enabled() {
        return ServerConfigManager.active().isEnabled(FeatureFlag.LIBRARIAN_TRADES);
    }

    public static boolean isLibrarian(class_1646 villager) {
        return villager.method_7231().method_16924() == class_3852.field_17060;
    }

    public static void registerGeneratedOffers(class_1646 villager, int firstNewSlot, int generationLevel) {
        if (!enabled() || !isLibrarian(villager)) {
            return;
        }

        class_1916 offers = villager.method_8264();
        SearchableLibrarianData data = (SearchableLibrarianData) villager;
        // Only slots from firstNewSlot onward are handled, clamped at 0, so states for earlier
        // offers are left alone.
        for (int slot = Math.max(0, firstNewSlot); slot < offers.size(); slot++) {
            class_1914 offer = offers.get(slot);
            if (!isNaturalEnchantedBookOffer(offer)) {
                continue;
            }

            List<class_2960> candidates = LibrarianTradePolicy.candidates(
                    generationLevel, ServerConfigManager.active().librarianTrades());
            if (candidates.isEmpty()) {
                CydaroZenithRebalance.LOGGER.warn(
                        "Librarian book offer in slot {} had no legal level-I enchantments at villager level {}; the natural offer was left unchanged.",
                        slot, generationLevel);
                continue;
            }

            // The offer's own enchantment is kept if it is still a candidate. Otherwise a
            // slot-dependent pick is made: UUID hash 7, slot 2 and 5 candidates give (7*31+2) mod
            // 5 = 219 mod 5 = 4.
            class_2960 selected = selectedEnchantment(offer).orElse(null);
            if (selected == null || !candidates.contains(selected)) {
                selected = candidates.get(Math.floorMod(villager.method_5667().hashCode() * 31 + slot, candidates.size()));
            }

            // New states start unlocked at revision 0.
            LibrarianOfferState state = new LibrarianOfferState(slot, generationLevel, false, selected, 0L);
            applySelection(villager, offer, state);
            data.cydaroRebalance$getSearchableOffers().put(slot, state);
        }
    }

    /**
     * Returns false if the id no longer resolves or the offer is not a natural book offer.
     * Otherwise it changes the offer in place: it moves the data of a fresh book holding the
     * enchantment at level 1 onto the sold stack, forces count 1, and sets the first buy stack's
     * count to the policy price.
     */
    public static boolean applySelection(class_1646 villager, class_1914 offer, LibrarianOfferState state) {
        class_1887 enchantment = class_7923.field_41176.method_10223(state.selectedEnchantment());
        if (enchantment == null || !isNaturalEnchantedBookOffer(offer)) {
            return false;
        }

        class_1799 replacement = new class_1799(class_1802.field_8598);
        class_1772.method_7807(replacement, new class_1889(enchantment, 1));

        class_1799 sold = offer.method_8250();
        sold.method_7980(replacement.method_7969() == null ? null : replacement.method_7969().method_10553());
        sold.method_7939(1);

        int price = LibrarianTradePolicy.price(
                villager.method_5667(),
                state.slotIndex(),
                state.selectedEnchantment(),
                enchantment.method_8193(),
                ServerConfigManager.active().librarianTrades());
        offer.method_8246().method_7939(price);
        return true;
    }

    /**
     * Returns true only when the choice was applied. It refuses a missing or locked state, a
     * revision different from the client's, or an out-of-range slot.
     */
    public static boolean select(class_1646 villager, int slotIndex, long expectedRevision, class_2960 enchantmentId) {
        if (!enabled() || !isLibrarian(villager)) {
            return false;
        }

        Map<Integer, LibrarianOfferState> states = ((SearchableLibrarianData) villager).cydaroRebalance$getSearchableOffers();
        LibrarianOfferState state = states.get(slotIndex);
        class_1916 offers = villager.method_8264();
        if (state == null || state.locked() || state.revision() != expectedRevision
                || slotIndex < 0 || slotIndex >= offers.size()) {
            return false;
        }

        class_1914 offer = offers.get(slotIndex);
        // If the offer reports method_21834, the slot's state is locked and the request is
        // refused.
        if (offer.method_21834()) {
            states.put(slotIndex, state.lock());
            return false;
        }

        if (!LibrarianTradePolicy.isAllowed(enchantmentId, state.generationLevel(), ServerConfigManager.active().librarianTrades())) {
            return false;
        }

        LibrarianOfferState changed = state.withSelection(enchantmentId);
        if (!applySelection(villager, offer, changed)) {
            return false;
        }
        states.put(slotIndex, changed);
        return true;
    }

    /**
     * The slot comes from indexOf, so an offer not in the list gives -1, which normally has no
     * state, and nothing changes.
     */
    public static void lockPurchasedOffer(class_1646 villager, class_1914 purchasedOffer) {
        Map<Integer, LibrarianOfferState> states = ((SearchableLibrarianData) villager).cydaroRebalance$getSearchableOffers();
        int slot = villager.method_8264().indexOf(purchasedOffer);
        LibrarianOfferState state = states.get(slot);
        if (state != null && !state.locked()) {
            states.put(slot, state.lock());
        }
    }

    /**
     * Returns VALID when there is no unlocked state, or when the state still matches the offer and
     * passes policy. Otherwise it falls back to the first sorted candidate and returns UPDATED, or
     * BLOCKED if there is no candidate or it can't be applied.
     */
    public static PurchaseValidation validateBeforePurchase(class_1646 villager, class_1914 offer) {
        Map<Integer, LibrarianOfferState> states = ((SearchableLibrarianData) villager).cydaroRebalance$getSearchableOffers();
        int slot = villager.method_8264().indexOf(offer);
        LibrarianOfferState state = states.get(slot);
        if (state == null || state.locked()) {
            return PurchaseValidation.VALID;
        }

        ServerConfig.LibrarianTradeSettings settings = ServerConfigManager.active().librarianTrades();
        if (stateMatchesOffer(state, offer)
                && LibrarianTradePolicy.isAllowed(state.selectedEnchantment(), state.generationLevel(), settings)) {
            return PurchaseValidation.VALID;
        }

        List<class_2960> candidates = LibrarianTradePolicy.candidates(state.generationLevel(), settings);
        if (candidates.isEmpty()) {
            return PurchaseValidation.BLOCKED;
        }

        // withSelection raises the revision, so a client still holding the old revision has its
        // next select refused.
        LibrarianOfferState changed = state.withSelection(candidates.get(0));
        if (!applySelection(villager, offer, changed)) {
            return PurchaseValidation.BLOCKED;
        }
        states.put(slot, changed);
        return PurchaseValidation.UPDATED;
    }

    /**
     * Reads only the first entry of the sold stack's enchantment list; an id that can't be parsed
     * gives empty.
     */
    public static Optional<class_2960> selectedEnchantment(class_1914 offer) {
        class_2499 enchantments = class_1772.method_7806(offer.method_8250());
        if (enchantments.isEmpty()) {
            return Optional.empty();
        }

        class_2487 first = enchantments.method_10602(0);
        return Optional.ofNullable(class_2960.method_12829(first.method_10558("id")));
    }

    /**
     * Matches only a natural book offer holding exactly one enchantment, with stored lvl 1 and an
     * id equal to the state's.
     */
    public static boolean stateMatchesOffer(LibrarianOfferState state, class_1914 offer) {
        class_2499 enchantments = class_1772.method_7806(offer.method_8250());
        return isNaturalEnchantedBookOffer(offer)
                && enchantments.size() == 1
                && enchantments.method_10602(0).method_10568("lvl") == 1
                && selectedEnchantment(offer).filter(state.selectedEnchantment()::equals).isPresent();
    }

    public static boolean isNaturalEnchantedBookOffer(class_1914 offer) {
        return offer.method_8250().method_31574(class_1802.field_8598)
                && offer.method_8246().method_31574(class_1802.field_8687)
                && !class_1772.method_7806(offer.method_8250()).isEmpty();
    }

    public enum PurchaseValidation {
        VALID,
        UPDATED,
        BLOCKED
    }
}
