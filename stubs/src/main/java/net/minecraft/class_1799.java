// Stand-in for Minecraft's ItemStack (net.minecraft.item.ItemStack): an item, a count and an optional NbtCompound.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1935) null);

    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /** isIn: item tags as loaded by the tag loader (class_3505). */
    public boolean method_31573(class_6862<class_1792> tag) {
        return tag.registry().equals(class_7924.field_41197)
                && class_3505.itemsIn(tag.id()).contains(class_7923.field_41178.method_10221(method_7909()));
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        this.count = count;
    }

    /** increment */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** decrement */
    public void method_7934(int amount) {
        method_7933(-amount);
    }

    /** getMaxCount */
    public int method_7914() {
        return method_7909().method_7882();
    }

    /** split: takes up to amount off this stack. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_7972();
        split.method_7939(taken);
        method_7934(taken);
        return split;
    }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.nbt = nbt == null ? null : nbt.method_10553();
        return copy;
    }

    /** getNbt */
    public class_2487 method_7969() {
        return nbt;
    }

    /** getOrCreateNbt */
    public class_2487 method_7948() {
        if (nbt == null) {
            nbt = new class_2487();
        }
        return nbt;
    }

    /** setNbt */
    public void method_7980(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** getEnchantments */
    public class_2499 method_7921() {
        return nbt != null ? nbt.method_10554("Enchantments", class_2520.COMPOUND) : new class_2499();
    }

    /** getName: the custom name under display.Name when set as plain text, else the item's name. */
    public class_2561 method_7964() {
        class_2487 display = nbt == null ? null : nbt.method_10562("display");
        if (display != null && display.method_10573("Name", class_2520.STRING)) {
            // The stored name string is shown as literal text, while Minecraft's ItemStack parses
            // it as a JSON text component and removes a Name that fails to parse.
            return class_2561.method_43470(display.method_10558("Name"));
        }
        return method_7909().method_7864(this);
    }

    /** getTooltip: the name, the item's lines, then Fabric's ItemTooltipCallback listeners. */
    public List<class_2561> method_7950(class_1657 player, class_1836 context) {
        List<class_2561> lines = new ArrayList<>();
        // The name gets no rarity color and no italics for a custom name, and no enchantment, lore
        // or advanced lines are added, all of which Minecraft's getTooltip adds.
        lines.add(method_7964());
        method_7909().method_7851(this, player == null ? null : player.method_37908(), lines, context);
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, lines);
        return lines;
    }

    /** writeNbt */
    public class_2487 method_7953(class_2487 out) {
        out.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        out.method_10567("Count", (byte) method_7947());
        if (nbt != null) {
            out.method_10566("tag", nbt.method_10553());
        }
        return out;
    }

    /** fromNbt */
    public static class_1799 method_7915(class_2487 in) {
        class_2960 id = class_2960.method_12829(in.method_10558("id"));
        class_1799 stack = new class_1799(id == null ? null : class_7923.field_41178.method_10223(id), in.method_10571("Count"));
        if (in.method_10573("tag", class_2520.COMPOUND)) {
            stack.nbt = in.method_10562("tag").method_10553();
        }
        return stack.method_7960() ? field_8037 : stack;
    }

    /** canCombine: same item and nbt. */
    public static boolean method_31577(class_1799 left, class_1799 right) {
        return left.method_7909() == right.method_7909() && Objects.equals(left.nbt, right.nbt);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
