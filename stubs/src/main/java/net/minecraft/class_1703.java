// Stand-in for Minecraft's ScreenHandler (net.minecraft.screen.ScreenHandler): slots, a cursor stack and clicks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    public final int field_7763;
    private class_1799 cursorStack = class_1799.field_8037;
    private final List<class_1799> trackedStacks = new ArrayList<>();
    /** How many times sendContentUpdates found changed slots. */
    public int revision;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    /** addSlot */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        trackedStacks.add(class_1799.field_8037);
        return slot;
    }

    /** getSlot */
    public class_1735 method_7611(int index) { return field_7761.get(index); }
    public class_1799 method_34255() { return cursorStack; }
    public void method_34254(class_1799 stack) { cursorStack = stack; }

    /** canUse */
    public abstract boolean method_7597(class_1657 player);

    /** quickMove: moving a slot's stack elsewhere; none by default. */
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    /** sendContentUpdates: notes which slots changed since the last call. */
    public void method_7623() {
        // Nothing is sent here: changes only raise revision, unlike the game, which syncs them to
        // its listeners.
        boolean changed = false;
        for (int i = 0; i < field_7761.size(); i++) {
            class_1799 now = field_7761.get(i).method_7677();
            class_1799 before = trackedStacks.get(i);
            if (now.method_7947() != before.method_7947() || !class_1799.method_31577(now, before) && !now.method_7960()) {
                trackedStacks.set(i, now.method_7972());
                changed = true;
            }
        }
        if (changed) revision++;
    }

    /** onSlotClick */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (actionType == class_1713.field_7790) {
            // Here the whole cursor stack drops on either button; the game drops one item on a
            // right click.
            if (slotIndex == -999) {
                if (!cursorStack.method_7960()) {
                    player.method_7328(cursorStack, true);
                    cursorStack = class_1799.field_8037;
                }
                return;
            }
            if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
            class_1735 slot = field_7761.get(slotIndex);
            class_1799 inSlot = slot.method_7677();
            if (cursorStack.method_7960()) {
                if (!inSlot.method_7960() && slot.method_7674(player)) {
                    int amount = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
                    class_1799 taken = slot.method_7671(amount);
                    // As tryTakeStackRange: an empty take (refused) is no take.
                    if (!taken.method_7960()) {
                        cursorStack = taken;
                        slot.method_7667(player, taken);
                    }
                }
            } else if (slot.method_7680(cursorStack)) {
                if (inSlot.method_7960() || class_1799.method_31577(inSlot, cursorStack)) {
                    if (button == 0) {
                        slot.method_32756(cursorStack);
                    } else {
                        class_1799 one = cursorStack.method_7972();
                        one.method_7939(1);
                        slot.method_32756(one);
                        if (one.method_7960()) cursorStack.method_7934(1);
                    }
                    if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
                } else if (cursorStack.method_7947() <= slot.method_7675()) {
                    slot.method_48931(cursorStack);
                    cursorStack = inSlot;
                }
            }
        } else if (actionType == class_1713.field_7794 && slotIndex >= 0 && slotIndex < field_7761.size()
                && field_7761.get(slotIndex).method_7674(player)) {
            method_7601(player, slotIndex);
        } else if (actionType == class_1713.field_7795 && slotIndex >= 0 && slotIndex < field_7761.size() && cursorStack.method_7960()) {
            class_1735 slot = field_7761.get(slotIndex);
            class_1799 taken = slot.method_7671(button == 0 ? 1 : slot.method_7677().method_7947());
            slot.method_7667(player, taken);
            player.method_7328(taken, true);
        }
    }

    /** onClosed: the cursor stack goes back to the player. */
    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960()) {
            player.method_31548().method_7398(cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }
}
