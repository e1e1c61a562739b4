// Stand-in for Minecraft's LootableContainerBlockEntity (net.minecraft.block.entity.LootableContainerBlockEntity): a container with an optional loot table.
package net.minecraft;

public class class_2621 extends class_2586 implements class_1263 {
    protected class_2960 field_12037;
    private class_2371<class_1799> inventory;

    public class_2621(class_2338 pos, class_2680 state, int size) {
        super(pos, state);
        this.inventory = class_2371.method_10213(size, class_1799.field_8037);
    }

    /** getInvStackList */
    protected class_2371<class_1799> method_11282() { return inventory; }

    /** checkLootInteraction: no loot tables are loaded here, so the table is only dropped. */
    public void method_11289(class_1657 player) {
        if (field_12037 != null && field_11863 != null && !field_11863.field_9236) {
            field_12037 = null;
            method_5431();
        }
    }

    @Override public int method_5439() { return method_11282().size(); }

    @Override
    public class_1799 method_5438(int slot) {
        method_11289(null);
        return method_11282().get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        method_11289(null);
        class_1799 stack = method_11282().get(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        method_11289(null);
        class_1799 stack = method_11282().get(slot);
        method_11282().set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        method_11289(null);
        method_11282().set(slot, stack);
        if (stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        method_5431();
    }

    @Override
    public void method_5448() {
        method_11289(null);
        method_11282().replaceAll(stack -> class_1799.field_8037);
    }

    @Override
    public void method_5431() { }
}
