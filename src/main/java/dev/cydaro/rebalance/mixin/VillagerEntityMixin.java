/*
 * Gives each villager a map of librarian offer state keyed by offer slot index, and keeps it in
 * step with trading. fillRecipes is bracketed by a HEAD hook that records the offer count and a
 * TAIL hook that hands that count to registerGeneratedOffers. After an offer is used, it is locked
 * and the state is resent to the customer. Starting a trade also sends the state. The map is saved
 * to NBT as a list sorted by slot and rebuilt from it on load.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.librarian.LibrarianOfferState;
import dev.cydaro.rebalance.librarian.LibrarianTradeNetwork;
import dev.cydaro.rebalance.librarian.LibrarianTradeService;
import dev.cydaro.rebalance.librarian.SearchableLibrarianData;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1914;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1646.class)
public abstract class VillagerEntityMixin implements SearchableLibrarianData {

    /**
     * This is the same key string the zombie villager mixin uses, so both entity types store the
     * map in one format.
     */
    @Unique
    private static final String CYDARO_SEARCHABLE_OFFERS_KEY = "CydaroSearchableLibrarianOffers";

    /**
     * The getter returns this live map, so callers change it directly. The LinkedHashMap keeps
     * insertion order, but saving sorts by slot anyway.
     */
    @Unique
    private final Map<Integer, LibrarianOfferState> cydaroRebalance$searchableOffers =
        new LinkedHashMap<>();

    /**
     * Set at the head of each fillRecipes call and read at its tail. It only holds a meaningful
     * value between those two hooks.
     */
    @Unique
    private int cydaroRebalance$offerCountBeforeFill;

    @Override
    public Map<Integer, LibrarianOfferState> cydaroRebalance$getSearchableOffers() {
        return cydaroRebalance$searchableOffers;
    }

    @Inject(method = "fillRecipes", at = @At("HEAD"))
    private void cydaroRebalance$captureOfferCount(CallbackInfo callbackInfo) {
        class_1646 self = (class_1646) (Object) this;
        // Example: a villager with 4 offers when fillRecipes starts passes 4 to
        // registerGeneratedOffers at the tail, whatever the list size is by then.
        this.cydaroRebalance$offerCountBeforeFill = self.method_8264().size();
    }

    @Inject(method = "fillRecipes", at = @At("TAIL"))
    private void cydaroRebalance$registerNaturalBookOffers(CallbackInfo callbackInfo) {
        class_1646 self = (class_1646) (Object) this;
        LibrarianTradeService.registerGeneratedOffers(
            self,
            this.cydaroRebalance$offerCountBeforeFill,
            self.method_7231().method_16925()
        );
    }

    @Inject(method = "afterUsing", at = @At("TAIL"))
    private void cydaroRebalance$lockPurchasedBookOffer(
        class_1914 offer,
        CallbackInfo callbackInfo
    ) {
        class_1646 self = (class_1646) (Object) this;
        // The offer is locked before the state is sent, so a class_3222 customer receives the
        // state that already includes the lock.
        LibrarianTradeService.lockPurchasedOffer(self, offer);
        class_1657 customer = self.method_8257();
        if (customer instanceof class_3222 serverPlayer) {
            LibrarianTradeNetwork.sendState(serverPlayer, self);
        }
    }

    @Inject(method = "beginTradeWith", at = @At("TAIL"))
    private void cydaroRebalance$sendSearchableOfferState(
        class_1657 player,
        CallbackInfo callbackInfo
    ) {
        // Only a class_3222 player is sent the searchable offer state; other players get nothing.
        if (player instanceof class_3222 serverPlayer) {
            LibrarianTradeNetwork.sendState(serverPlayer, (class_1646) (Object) this);
        }
    }

    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void cydaroRebalance$writeSearchableOffers(
        class_2487 nbt,
        CallbackInfo callbackInfo
    ) {
        // An empty map writes no key at all.
        if (this.cydaroRebalance$searchableOffers.isEmpty()) {
            return;
        }

        class_2499 offers = new class_2499();
        // Sorting by slot index makes the saved list order follow the slots rather than the order
        // entries were added.
        this.cydaroRebalance$searchableOffers.values().stream()
            .sorted(Comparator.comparingInt(LibrarianOfferState::slotIndex))
            .map(LibrarianOfferState::toNbt)
            .forEach(offers::add);
        nbt.method_10566(CYDARO_SEARCHABLE_OFFERS_KEY, offers);
    }

    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void cydaroRebalance$readSearchableOffers(
        class_2487 nbt,
        CallbackInfo callbackInfo
    ) {
        // Clearing first drops entries that are absent from the saved list. Entries that fromNbt
        // cannot parse are skipped. If two entries share a slot index, the later one replaces the
        // earlier one in the map.
        this.cydaroRebalance$searchableOffers.clear();
        // 10 asks for a list of compound tags.
        class_2499 offers = nbt.method_10554(CYDARO_SEARCHABLE_OFFERS_KEY, 10);
        for (int index = 0; index < offers.size(); index++) {
            LibrarianOfferState.fromNbt(offers.method_10602(index))
                .ifPresent(state -> this.cydaroRebalance$searchableOffers.put(
                    state.slotIndex(),
                    state
                ));
        }
    }
}
