// Stand-in for Minecraft's TradeOffer (net.minecraft.village.TradeOffer): what is paid, what is sold, and how often.
package net.minecraft;

public class class_1914 {
    private final class_1799 firstBuyItem;
    private final class_1799 secondBuyItem;
    private final class_1799 sellItem;
    private int uses;
    private final int maxUses;
    private final int merchantExperience;
    private final float priceMultiplier;
    private int specialPrice;
    private int demandBonus;

    public class_1914(class_1799 firstBuyItem, class_1799 secondBuyItem, class_1799 sellItem, int uses, int maxUses,
                      int merchantExperience, float priceMultiplier) {
        this.firstBuyItem = firstBuyItem;
        this.secondBuyItem = secondBuyItem;
        this.sellItem = sellItem;
        this.uses = uses;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public class_1914(class_1799 firstBuyItem, class_1799 secondBuyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this(firstBuyItem, secondBuyItem, sellItem, 0, maxUses, merchantExperience, priceMultiplier);
    }

    public class_1914(class_2487 nbt) {
        // A missing xp tag reads as 0 here, where Minecraft defaults it to 1; rewardExp is neither
        // read nor written.
        this(class_1799.method_7915(nbt.method_10562("buy")), class_1799.method_7915(nbt.method_10562("buyB")),
                class_1799.method_7915(nbt.method_10562("sell")), nbt.method_10550("uses"), nbt.method_10550("maxUses"),
                nbt.method_10550("xp"), nbt.method_10583("priceMultiplier"));
        this.specialPrice = nbt.method_10550("specialPrice");
        this.demandBonus = nbt.method_10550("demand");
    }

    public class_1799 method_8246() { return firstBuyItem; }
    /** getAdjustedFirstBuyItem */
    public class_1799 method_19272() {
        class_1799 stack = firstBuyItem.method_7972();
        // Demand is left out, since Minecraft also adds max(0, floor(count × demandBonus ×
        // priceMultiplier)) before clamping the count to 1 through the maximum stack size.
        int count = Math.max(1, Math.min(stack.method_7914(), stack.method_7947() + specialPrice));
        stack.method_7939(count);
        return stack;
    }
    public class_1799 method_8250() { return sellItem; }
    /** copySellItem */
    public class_1799 method_18019() { return sellItem.method_7972(); }
    /** getUses */
    public int method_8249() { return uses; }
    /** getMerchantExperience */
    public int method_19279() { return merchantExperience; }
    public boolean method_21834() { return uses > 0; }
    /** isDisabled */
    public boolean method_8255() { return uses >= maxUses; }
    /** use */
    public void method_8244() { uses++; }

    /** matchesBuyItems */
    public boolean method_16952(class_1799 first, class_1799 second) {
        return matches(first, method_19272()) && first.method_7947() >= method_19272().method_7947()
                && matches(second, secondBuyItem) && second.method_7947() >= secondBuyItem.method_7947();
    }

    private static boolean matches(class_1799 given, class_1799 wanted) {
        // Only the items are compared, while Minecraft also requires the given stack's NBT to
        // contain the wanted stack's NBT when the wanted stack has any.
        return wanted.method_7960() && given.method_7960() || !given.method_7960() && given.method_7909() == wanted.method_7909();
    }

    /** depleteBuyItems */
    public boolean method_8256(class_1799 first, class_1799 second) {
        if (!method_16952(first, second)) {
            return false;
        }
        first.method_7934(method_19272().method_7947());
        if (!secondBuyItem.method_7960()) {
            second.method_7934(secondBuyItem.method_7947());
        }
        return true;
    }

    /** toNbt */
    public class_2487 method_8251() {
        class_2487 nbt = new class_2487();
        nbt.method_10566("buy", firstBuyItem.method_7953(new class_2487()));
        nbt.method_10566("sell", sellItem.method_7953(new class_2487()));
        nbt.method_10566("buyB", secondBuyItem.method_7953(new class_2487()));
        nbt.method_10569("uses", uses);
        nbt.method_10569("maxUses", maxUses);
        nbt.method_10569("xp", merchantExperience);
        nbt.method_10548("priceMultiplier", priceMultiplier);
        nbt.method_10569("specialPrice", specialPrice);
        nbt.method_10569("demand", demandBonus);
        return nbt;
    }
}
