// Stand-in for Minecraft's MerchantScreenHandler (net.minecraft.screen.MerchantScreenHandler): the trading screen.
package net.minecraft;

public class class_1728 extends class_1703 {
    private final class_1915 field_7863;
    private final class_1725 field_7861;

    public class_1728(int syncId, class_1661 playerInventory, class_1915 merchant) {
        super(syncId);
        this.field_7863 = merchant;
        this.field_7861 = new class_1725(merchant);
        method_7621(new class_1735(field_7861, 0, 136, 37));
        method_7621(new class_1735(field_7861, 1, 162, 37));
        method_7621(new class_1727(playerInventory.field_7546, merchant, field_7861, 2, 220, 37));
        for (int i = 9; i < 36; i++) {
            method_7621(new class_1735(playerInventory, i, 108 + i % 9 * 18, 84 + (i / 9 - 1) * 18));
        }
        for (int i = 0; i < 9; i++) {
            method_7621(new class_1735(playerInventory, i, 108 + i * 18, 142));
        }
    }

    public void method_7650(int index) { field_7861.method_7643(index); }

    @Override
    public boolean method_7597(class_1657 player) { return field_7863.method_8257() == player; }

    /** quickMove: the output goes into the player's slots, last first, and the trade is paid. */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        class_1735 output = method_7611(slot);
        class_1799 moving = output.method_7677();
        // Only the output slot moves here; the game's quick move also shifts stacks between
        // payment and player slots.
        if (slot != 2 || moving.method_7960()) return class_1799.field_8037;
        class_1799 bought = moving.method_7972();
        for (int index = field_7761.size() - 1; index >= 3 && !moving.method_7960(); index--) {
            method_7611(index).method_32756(moving);
        }
        if (moving.method_7947() == bought.method_7947()) return class_1799.field_8037;
        if (moving.method_7960()) output.method_48931(class_1799.field_8037);
        output.method_7667(player, bought);
        return bought;
    }

    /** onClosed: the merchant loses its customer and the payment goes back. */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        field_7863.method_8259(null);
        for (int slot = 0; slot < 2; slot++) {
            class_1799 stack = field_7861.method_5441(slot);
            if (!stack.method_7960()) {
                player.method_31548().method_7398(stack);
            }
        }
    }
}
