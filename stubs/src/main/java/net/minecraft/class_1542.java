// Stand-in for Minecraft's ItemEntity (net.minecraft.entity.ItemEntity): a stack lying in the world, picked up on contact.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;
    private UUID owner;

    public class_1542(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        method_6979(stack);
    }

    public class_1799 method_6983() { return stack; }
    public void method_6979(class_1799 stack) { this.stack = stack; }
    /** setPickupDelay */
    public void method_6982(int ticks) { pickupDelay = ticks; }
    /** setOwner */
    public void method_48349(UUID owner) { this.owner = owner; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        // Nothing despawns here after 6000 ticks, unlike Minecraft; only an empty stack removes
        // the item.
        if (stack.method_7960() && !method_31481()) {
            method_31472();
        }
    }

    /** onPlayerCollision: the player's inventory takes what fits. */
    @Override
    public void method_5694(class_1657 player) {
        if (world.field_9236) {
            return;
        }
        class_1799 current = method_6983();
        int count = current.method_7947();
        if (pickupDelay == 0 && (owner == null || owner.equals(player.method_5667())) && player.method_31548().method_7394(current)) {
            // No pickup animation, statistic or advancement trigger is sent, unlike Minecraft;
            // only the removal and count restore remain.
            if (current.method_7960()) {
                method_31472();
                current.method_7939(count);
            }
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        nbt.method_10569("PickupDelay", pickupDelay);
        if (owner != null) {
            nbt.method_25927("Owner", owner);
        }
        if (!stack.method_7960()) {
            nbt.method_10566("Item", stack.method_7953(new class_2487()));
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        pickupDelay = nbt.method_10550("PickupDelay");
        owner = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
        method_6979(class_1799.method_7915(nbt.method_10562("Item")));
        if (stack.method_7960()) {
            method_31472();
        }
    }
}
