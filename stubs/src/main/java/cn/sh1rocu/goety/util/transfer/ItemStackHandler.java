// Stand-in for the Goety Fabric port's ItemStackHandler (cn.sh1rocu.goety.util.transfer.ItemStackHandler): fixed item slots with transactional extraction.
package cn.sh1rocu.goety.util.transfer;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.class_1799;

public class ItemStackHandler {
    protected final class_1799[] stacks;

    public ItemStackHandler(int size) {
        stacks = new class_1799[size];
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    public class_1799 getStackInSlot(int slot) { return stacks[slot]; }

    public void setStackInSlot(int slot, class_1799 stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    protected void onContentsChanged(int slot) {}

    /** Takes up to maxAmount matching items; put back when the transaction is not committed. */
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long extracted = 0;
        for (int slot = 0; slot < stacks.length && extracted < maxAmount; slot++) {
            class_1799 stack = stacks[slot];
            if (stack.method_7960() || !resource.matches(stack)) continue;
            int taken = (int) Math.min(stack.method_7947(), maxAmount - extracted);
            class_1799 before = stack.method_7972();
            int index = slot;
            transaction.addCloseCallback((context, result) -> {
                if (result.wasAborted()) setStackInSlot(index, before);
            });
            class_1799 after = stack.method_7972();
            after.method_7934(taken);
            setStackInSlot(slot, after.method_7960() ? class_1799.field_8037 : after);
            extracted += taken;
        }
        return extracted;
    }
}
