// Stand-in for Minecraft's TradeOutputSlot (net.minecraft.screen.slot.TradeOutputSlot): taking the output pays and completes the trade.
package net.minecraft;

public class class_1727 extends class_1735 {
    private final class_1725 field_7860;
    private final class_1657 field_7857;
    private final class_1915 field_7858;

    public class_1727(class_1657 player, class_1915 merchant, class_1725 merchantInventory, int index, int x, int y) {
        super(merchantInventory, index, x, y);
        this.field_7857 = player;
        this.field_7858 = merchant;
        this.field_7860 = merchantInventory;
    }

    @Override
    public boolean method_7680(class_1799 stack) { return false; }

    @Override
    public class_1799 method_7671(int amount) {
        return super.method_7671(amount);
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        class_1914 offer = field_7860.method_7642();
        if (offer != null) {
            class_1799 first = field_7860.method_5438(0);
            class_1799 second = field_7860.method_5438(1);
            if (offer.method_8256(first, second) || offer.method_8256(second, first)) {
                // No trade statistic or merchant experience is recorded here, unlike the game.
                field_7858.method_8262(offer);
                field_7860.method_5447(0, first);
                field_7860.method_5447(1, second);
            }
        }
        super.method_7667(player, stack);
    }
}
