/*
 * Lets a villager expose its per-slot librarian offer states as a mutable map; the default copy
 * method clears the target and then adds every entry from the source.
 */
package dev.cydaro.rebalance.librarian;

import java.util.Map;

public interface SearchableLibrarianData {
    Map<Integer, LibrarianOfferState> cydaroRebalance$getSearchableOffers();

    default void cydaroRebalance$copySearchableOffersFrom(SearchableLibrarianData source) {
        Map<Integer, LibrarianOfferState> target = cydaroRebalance$getSearchableOffers();
        target.clear();
        target.putAll(source.cydaroRebalance$getSearchableOffers());
    }
}
