// Stand-in for Minecraft's LootableContainerBlockEntity (net.minecraft.block.entity.LootableContainerBlockEntity): a container with an optional loot table.
package net.minecraft;

public class class_2621 extends class_2586 implements class_1263, class_3908 {
    protected class_2960 field_12037;
    protected long field_12036;
    private class_2371<class_1799> inventory;

    public class_2621(class_2338 pos, class_2680 state, int size) {
        super(pos, state);
        this.inventory = class_2371.method_10213(size, class_1799.field_8037);
    }

    /** getInvStackList */
    protected class_2371<class_1799> method_11282() { return inventory; }

    /** setLootTable */
    public void method_11285(class_2960 id, long seed) {
        field_12037 = id;
        field_12036 = seed;
    }

    /** checkLootInteraction: on the server, a set loot table fills the container once and is then dropped. */
    public void method_11289(class_1657 player) {
        if (field_12037 != null && field_11863 instanceof class_3218 world) {
            class_52 table = world.method_8503().method_3857().method_367(field_12037);
            field_12037 = null;
            table.method_329(this, world, field_12036);
            method_5431();
        }
    }

    /**
     * This is always the literal Container, while Minecraft's containers use a custom name if set,
     * else a translatable one.
     */
    @Override public class_2561 method_5476() { return class_2561.method_43470("Container"); }

    /** createMenu: a player opening the container rolls its loot, then sees its slots. */
    @Override
    public class_1703 method_7647(int syncId, class_1661 playerInventory, class_1657 player) {
        method_11289(player);
        return new class_1703(syncId) {
            {
                for (int slot = 0; slot < method_5439(); slot++) method_7621(new class_1735(class_2621.this, slot, 0, 0));
            }

            // This is always true here, while Minecraft's containers require the block entity to
            // still be in place and the player to be within reach.
            @Override public boolean method_7597(class_1657 user) { return true; }
        };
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

    /**
     * This is empty, so nothing is flagged for saving, unlike Minecraft's markDirty.
     */
    @Override
    public void method_5431() { }
}
