// Stand-in for Minecraft's SimpleInventory (net.minecraft.inventory.SimpleInventory): a fixed list of stacks.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final int size;
    public final class_2371<class_1799> field_5828;

    public class_1277(int size) {
        this.size = size;
        this.field_5828 = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override public int method_5439() { return size; }
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < size ? field_5828.get(slot) : class_1799.field_8037; }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        field_5828.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        field_5828.set(slot, stack);
        if (!stack.method_7960() && stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        method_5431();
    }

    /** addStack: merges into matching stacks, then empty slots; returns what is left. */
    public class_1799 method_5491(class_1799 stack) {
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 left = stack.method_7972();
        for (int i = 0; i < size && !left.method_7960(); i++) {
            class_1799 here = field_5828.get(i);
            if (!here.method_7960() && class_1799.method_31577(here, left)) {
                int move = Math.min(left.method_7947(), Math.min(method_5444(), here.method_7914()) - here.method_7947());
                if (move > 0) {
                    here.method_7933(move);
                    left.method_7934(move);
                }
            }
        }
        for (int i = 0; i < size && !left.method_7960(); i++) {
            if (field_5828.get(i).method_7960()) {
                // The stack is placed without setStack, so a leftover above getMaxCountPerStack is
                // not cut down as it is in Minecraft's SimpleInventory.
                field_5828.set(i, left.method_7972());
                left.method_7939(0);
            }
        }
        method_5431();
        return left.method_7960() ? class_1799.field_8037 : left;
    }

    @Override public void method_5431() { }
    @Override public void method_5448() { field_5828.replaceAll(stack -> class_1799.field_8037); method_5431(); }

    /** toNbtList */
    public class_2499 method_7660() {
        class_2499 list = new class_2499();
        for (int i = 0; i < size; i++) {
            class_1799 stack = field_5828.get(i);
            if (!stack.method_7960()) {
                class_2487 entry = stack.method_7953(new class_2487());
                // A Slot index is written here, while Minecraft's SimpleInventory writes its
                // stacks without positions.
                entry.method_10569("Slot", i);
                list.add(entry);
            }
        }
        return list;
    }

    /** readNbtList */
    public void method_7659(class_2499 list) {
        method_5448();
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10550("Slot");
            if (slot >= 0 && slot < size) {
                // Each stack returns to its saved slot, while Minecraft adds the stacks in turn
                // with addStack, so they fill the first matching or empty slots.
                field_5828.set(slot, class_1799.method_7915(entry));
            }
        }
    }
}
