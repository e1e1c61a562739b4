// Stand-in for Minecraft's PlayerInventory (net.minecraft.entity.player.PlayerInventory): 36 main, 4 armor, 1 offhand slot.
package net.minecraft;

import java.util.List;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);
    public int field_7545;
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** getMainHandStack */
    public class_1799 method_7391() { return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037; }
    /** getEmptySlot */
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) return i;
        }
        return -1;
    }

    @Override public int method_5439() { return 41; }

    private class_2371<class_1799> listFor(int slot) {
        if (slot < 0) return null;
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return slot;
    }

    @Override
    public class_1799 method_5438(int slot) {
        class_2371<class_1799> list = listFor(slot);
        return list == null ? class_1799.field_8037 : list.get(indexIn(slot));
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        class_2371<class_1799> list = listFor(slot);
        if (list != null) {
            list.set(indexIn(slot), stack);
        }
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) method_5447(slot, class_1799.field_8037);
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    /** insertStack */
    public boolean method_7394(class_1799 stack) { return method_7367(-1, stack); }

    /** insertStack(slot, stack): shrinks the given stack by what went in. */
    public boolean method_7367(int slot, class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before = stack.method_7947();
        if (slot >= 0 && slot < field_7547.size() && field_7547.get(slot).method_7960()) {
            field_7547.set(slot, stack.method_7972());
            stack.method_7939(0);
            return true;
        }
        // Merging scans main slots in order only; the game first tries the selected hotbar slot
        // and the offhand, and puts damaged stacks straight into an empty slot.
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 here = field_7547.get(i);
            if (!here.method_7960() && class_1799.method_31577(here, stack)) {
                int move = Math.min(stack.method_7947(), Math.min(method_5444(), here.method_7914()) - here.method_7947());
                if (move > 0) {
                    here.method_7933(move);
                    stack.method_7934(move);
                }
            }
        }
        while (!stack.method_7960()) {
            int empty = method_7376();
            if (empty < 0) break;
            class_1799 placed = stack.method_7972();
            int move = Math.min(stack.method_7947(), Math.min(method_5444(), stack.method_7914()));
            placed.method_7939(move);
            field_7547.set(empty, placed);
            stack.method_7934(move);
        }
        return stack.method_7947() < before;
    }

    /** offerOrDrop: what does not fit is dropped at the player's feet. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) {
            field_7546.method_7328(stack, false);
        }
    }

    /**
     * Empty here; the game's player inventory counts each change.
     */
    @Override public void method_5431() { }
    @Override public void method_5448() { combined.forEach(list -> list.replaceAll(stack -> class_1799.field_8037)); }

    /** writeNbt */
    public class_2499 method_7384(class_2499 list) {
        // Each slot is saved as its index 0 to 40 in an int, unlike the game, which writes a byte
        // with armor at 100 and up and the offhand at 150.
        for (int i = 0; i < method_5439(); i++) {
            class_1799 stack = method_5438(i);
            if (!stack.method_7960()) {
                class_2487 entry = stack.method_7953(new class_2487());
                entry.method_10569("Slot", i);
                list.add(entry);
            }
        }
        return list;
    }

    /** readNbt */
    public void method_7397(class_2499 list) {
        method_5448();
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            method_5447(entry.method_10550("Slot"), class_1799.method_7915(entry));
        }
    }
}
