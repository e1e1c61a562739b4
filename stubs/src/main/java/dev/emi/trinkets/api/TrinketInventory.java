// Stand-in for Trinkets' TrinketInventory (dev.emi.trinkets.api.TrinketInventory): the stacks worn in one slot type.
package dev.emi.trinkets.api;

import java.util.Arrays;

import net.minecraft.class_1799;

public class TrinketInventory {
    private final SlotType slotType;
    private final TrinketComponent component;
    private final class_1799[] stacks;

    public TrinketInventory(SlotType slotType, TrinketComponent component) {
        this.slotType = slotType;
        this.component = component;
        this.stacks = new class_1799[slotType.amount()];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public SlotType getSlotType() { return slotType; }

    public int size() { return stacks.length; }

    public class_1799 getStack(int index) { return stacks[index]; }

    /** Puts a stack in the slot, telling the old and new trinket items they were unequipped/equipped. */
    public void setStack(int index, class_1799 stack) {
        class_1799 old = stacks[index];
        stacks[index] = stack;
        SlotReference ref = new SlotReference(this, index);
        // Trinkets fires these when the entity tick finds a change, but here every setStack fires
        // them at once.
        if (!old.method_7960() && old.method_7909() instanceof TrinketItem item) item.onUnequip(old, ref, component.getEntity());
        if (!stack.method_7960() && stack.method_7909() instanceof TrinketItem item) item.onEquip(stack, ref, component.getEntity());
    }
}
