// Stand-in for Minecraft's TradeOfferList (net.minecraft.village.TradeOfferList): a list of offers.
package net.minecraft;

import java.util.ArrayList;

public class class_1916 extends ArrayList<class_1914> {
    public class_1916() {
    }

    public class_1916(class_2487 nbt) {
        class_2499 recipes = nbt.method_10554("Recipes", 10);
        for (int i = 0; i < recipes.size(); i++) {
            add(new class_1914(recipes.method_10602(i)));
        }
    }

    /** getValidOffer: the offer at index when the payment fits it, else the first that fits. */
    public class_1914 method_8267(class_1799 first, class_1799 second, int index) {
        if (index > 0 && index < size()) {
            class_1914 offer = get(index);
            return offer.method_16952(first, second) ? offer : null;
        }
        for (class_1914 offer : this) {
            if (offer.method_16952(first, second)) {
                return offer;
            }
        }
        return null;
    }

    /** toNbt */
    public class_2487 method_8268() {
        class_2487 nbt = new class_2487();
        class_2499 recipes = new class_2499();
        for (class_1914 offer : this) {
            recipes.add(offer.method_8251());
        }
        nbt.method_10566("Recipes", recipes);
        return nbt;
    }

    /** copy */
    public class_1916 method_8270() {
        return new class_1916(method_8268());
    }
}
