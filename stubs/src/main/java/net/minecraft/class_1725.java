// Stand-in for Minecraft's MerchantInventory (net.minecraft.village.MerchantInventory): two payment slots and the output slot.
package net.minecraft;

public class class_1725 extends class_1277 {
    private final class_1915 merchant;
    private class_1914 tradeOffer;
    private int offerIndex;

    public class_1725(class_1915 merchant) {
        super(3);
        this.merchant = merchant;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = super.method_5434(slot, amount);
        if (slot != 2 && !taken.method_7960()) {
            method_7645();
        }
        return taken;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        super.method_5447(slot, stack);
        if (slot != 2) {
            method_7645();
        }
    }

    /** updateOffers: shows the sold item of the offer the payment fits. */
    public void method_7645() {
        tradeOffer = null;
        class_1799 first = method_5438(0);
        class_1799 second = method_5438(1);
        if (first.method_7960()) {
            first = second;
            second = class_1799.field_8037;
        }
        if (first.method_7960()) {
            super.method_5447(2, class_1799.field_8037);
            return;
        }
        class_1914 offer = merchant.method_8264().method_8267(first, second, offerIndex);
        if (offer == null || offer.method_8255()) {
            offer = merchant.method_8264().method_8267(second, first, offerIndex);
        }
        // The merchant is not told of the shown item and no trade experience is noted here, unlike
        // the game.
        if (offer != null && !offer.method_8255()) {
            tradeOffer = offer;
            super.method_5447(2, offer.method_18019());
        } else {
            super.method_5447(2, class_1799.field_8037);
        }
    }

    public class_1914 method_7642() { return tradeOffer; }

    /** setOfferIndex */
    public void method_7643(int index) {
        offerIndex = index;
        method_7645();
    }
}
