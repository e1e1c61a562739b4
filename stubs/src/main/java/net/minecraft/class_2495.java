// Stand-in for Minecraft's NbtIntArray (net.minecraft.nbt.NbtIntArray).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    /** getIntArray */
    public int[] method_10588() {
        return value;
    }

    public byte method_10711() {
        return INT_ARRAY;
    }

    public class_2495 method_10707() {
        return new class_2495(value.clone());
    }

    public String method_10714() {
        return toString();
    }

    public void method_10713(DataOutput output) throws IOException {
        output.writeInt(value.length);
        for (int v : value) {
            output.writeInt(v);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2495 a && Arrays.equals(a.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return "[I;" + Arrays.toString(value).replaceAll("[\\[\\] ]", "") + "]";
    }
}
