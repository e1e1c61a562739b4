package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.librarian.LibrarianTradeNetwork;
import dev.cydaro.rebalance.librarian.LibrarianTradeService;

import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1725;
import net.minecraft.class_1727;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards the trade output slot so a librarian offer is re-checked right before the result is
 * handed out.
 */
@Mixin(class_1727.class)
public abstract class TradeOutputSlotMixin {

    @Shadow
    @Final
    private class_1725 field_7860;

    @Shadow
    @Final
    private class_1657 field_7857;

    @Shadow
    @Final
    private class_1915 field_7858;

    /**
     * Re-checks the selected librarian offer before the output is taken. If it is no
     * longer valid, the purchase is cancelled, the client's offer list is resent and
     * the player is told whether the offer was updated or blocked.
     */
    @Inject(method = "takeStack", at = @At("HEAD"), cancellable = true)
    private void cydaroRebalance$validateSearchableOfferAtPurchase(
        int amount,
        CallbackInfoReturnable<class_1799> callbackInfo
    ) {
        // Applies only with the feature enabled, a villager merchant and a server-side player;
        // every other trade runs as usual.
        if (LibrarianTradeService.enabled()
            && this.field_7858 instanceof class_1646 villager
            && this.field_7857 instanceof class_3222 serverPlayer) {
            class_1914 offer = this.field_7860.method_7642();
            if (offer == null) {
                return;
            }
            LibrarianTradeService.PurchaseValidation validation
                = LibrarianTradeService.validateBeforePurchase(villager, offer);
            if (validation == LibrarianTradeService.PurchaseValidation.VALID) {
                return;
            }

            // The slot index is needed to reselect the offer; if the offer is gone from the list,
            // or another screen is open, only the message is sent.
            int slot = villager.method_8264().indexOf(offer);
            if (slot >= 0 && serverPlayer.field_7512 instanceof class_1728 handler) {
                handler.method_7650(slot);
                // Resends the whole offer list together with level, experience and restock flags
                // so the client shows the current offers.
                serverPlayer.method_17354(
                    handler.field_7763,
                    villager.method_8264(),
                    villager.method_7231().method_16925(),
                    villager.method_19269(),
                    villager.method_19270(),
                    villager.method_20708()
                );
                LibrarianTradeNetwork.sendState(serverPlayer, villager);
            }

            serverPlayer.method_7353(
                class_2561.method_43471(
                    validation == LibrarianTradeService.PurchaseValidation.UPDATED
                    ? "message.cydaro_rebalance.librarian_offer_updated"
                    : "message.cydaro_rebalance.librarian_offer_blocked"
                ),
                true
            );
            // Returning the empty stack cancels the take, so nothing is paid or handed over.
            callbackInfo.setReturnValue(class_1799.field_8037);
        }
    }

    /**
     * canTakeItems: a shift-click or a hotbar swap takes the output without takeStack, but every
     * take asks this first, so the same check refuses an offer that is no longer valid.
     */
    public boolean method_7674(class_1657 player) {
        CallbackInfoReturnable<class_1799> check = new CallbackInfoReturnable<>("canTakeItems", true);
        this.cydaroRebalance$validateSearchableOfferAtPurchase(0, check);
        return !check.isCancelled();
    }
}
