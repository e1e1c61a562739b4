// Stand-in for Minecraft's NbtList (net.minecraft.nbt.NbtList): a list of tags of one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();
    private byte heldType;

    public byte method_10711() {
        return LIST;
    }

    /** getHeldType: 0 while empty. */
    public byte method_10601() {
        return heldType;
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    /** getCompound: a new compound when the entry is missing or not a compound. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    private void checkType(class_2520 element) {
        byte type = element.method_10711();
        if (heldType == 0) {
            heldType = type;
        } else if (type != heldType) {
            throw new UnsupportedOperationException("A list of type " + heldType + " cannot hold a tag of type " + type);
        }
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        checkType(element);
        return values.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        checkType(element);
        values.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = values.remove(index);
        if (values.isEmpty()) {
            heldType = 0;
        }
        return removed;
    }

    @Override
    public int size() {
        return values.size();
    }

    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        values.forEach(value -> copy.add(value.method_10707()));
        return copy;
    }

    public String method_10714() {
        // The text is AbstractList's, with a comma and space between entries, while Minecraft's
        // NbtList gives SNBT text with no space after commas.
        return toString();
    }

    public void method_10713(DataOutput output) throws IOException {
        output.writeByte(heldType);
        output.writeInt(values.size());
        for (class_2520 value : values) {
            value.method_10713(output);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2499 list && list.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
