// Stand-in for Minecraft's Slot (net.minecraft.screen.slot.Slot): one index of an inventory.
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871;
    private final int index;
    public int field_7874;

    /**
     * The x and y arguments are dropped here; the game's slot keeps them as its screen position.
     */
    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
    }

    public class_1799 method_7677() { return field_7871.method_5438(index); }
    /** setStack */
    public void method_48931(class_1799 stack) { method_7673(stack); }
    /** setStackNoCallbacks */
    public void method_7673(class_1799 stack) {
        field_7871.method_5447(index, stack);
        method_7668();
    }
    public void method_7668() { field_7871.method_5431(); }
    /** canInsert */
    public boolean method_7680(class_1799 stack) { return true; }
    /** canTakeItems */
    public boolean method_7674(class_1657 player) { return true; }
    /** getMaxItemCount */
    public int method_7675() { return field_7871.method_5444(); }
    /** takeStack */
    public class_1799 method_7671(int amount) { return field_7871.method_5434(index, amount); }
    /** onTakeItem */
    public void method_7667(class_1657 player, class_1799 stack) { method_7668(); }
    /** insertStack: puts as much as fits, returns the rest. */
    public class_1799 method_32756(class_1799 stack) {
        if (stack.method_7960() || !method_7680(stack)) {
            return stack;
        }
        class_1799 here = method_7677();
        int room = Math.min(method_7675(), stack.method_7914()) - (here.method_7960() ? 0 : here.method_7947());
        int move = Math.min(room, stack.method_7947());
        if (move <= 0) {
            return stack;
        }
        if (here.method_7960()) {
            class_1799 placed = stack.method_7972();
            placed.method_7939(move);
            method_48931(placed);
        } else if (class_1799.method_31577(here, stack)) {
            here.method_7933(move);
            method_48931(here);
        } else {
            return stack;
        }
        stack.method_7934(move);
        return stack;
    }
}
