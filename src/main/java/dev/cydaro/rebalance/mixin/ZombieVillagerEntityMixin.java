/*
 * Gives zombie villagers the same searchable offer map as villagers, keyed by slot index. It is
 * saved under the same NBT key in the same sorted list format, so the state survives while the
 * entity is a zombie villager. When conversion finishes, the setOffers call is redirected so the
 * new villager also receives this map.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.librarian.LibrarianOfferState;
import dev.cydaro.rebalance.librarian.SearchableLibrarianData;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1641;
import net.minecraft.class_1646;
import net.minecraft.class_1916;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1641.class)
public abstract class ZombieVillagerEntityMixin implements SearchableLibrarianData {

    /**
     * Matches the villager mixin's key, so the saved format is shared between the two entity
     * types.
     */
    @Unique
    private static final String CYDARO_SEARCHABLE_OFFERS_KEY = "CydaroSearchableLibrarianOffers";

    /**
     * The getter hands out this live map, which is also the source that copySearchableOffersFrom
     * reads from when conversion finishes.
     */
    @Unique
    private final Map<Integer, LibrarianOfferState> cydaroRebalance$searchableOffers =
        new LinkedHashMap<>();

    @Override
    public Map<Integer, LibrarianOfferState> cydaroRebalance$getSearchableOffers() {
        return cydaroRebalance$searchableOffers;
    }

    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void cydaroRebalance$writeSearchableOffers(
        class_2487 nbt,
        CallbackInfo callbackInfo
    ) {
        // No tracked offers means no key is written.
        if (this.cydaroRebalance$searchableOffers.isEmpty()) {
            return;
        }

        class_2499 offers = new class_2499();
        // Entries are written in slot order, regardless of the order they were inserted.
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
        // Clearing first drops stale entries. Unparsable entries are skipped, and a later entry
        // with the same slot index replaces an earlier one.
        this.cydaroRebalance$searchableOffers.clear();
        class_2499 offers = nbt.method_10554(CYDARO_SEARCHABLE_OFFERS_KEY, 10);
        for (int index = 0; index < offers.size(); index++) {
            LibrarianOfferState.fromNbt(offers.method_10602(index))
                .ifPresent(state -> this.cydaroRebalance$searchableOffers.put(
                    state.slotIndex(),
                    state
                ));
        }
    }

    /**
     * Replaces the setOffers call inside finishConversion rather than adding a separate hook, so
     * the copy happens at exactly the point where the offers reach the new villager.
     */
    @Redirect(
        method = "finishConversion",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/entity/passive/VillagerEntity;setOffers(Lnet/minecraft/village/TradeOfferList;)V"
        )
    )
    private void cydaroRebalance$restoreSearchableOffers(
        class_1646 villager,
        class_1916 offers
    ) {
        // The offers are set first, then this zombie villager's searchable state is copied onto
        // the villager.
        villager.method_16917(offers);
        ((SearchableLibrarianData) villager)
            .cydaroRebalance$copySearchableOffersFrom(this);
    }
}
