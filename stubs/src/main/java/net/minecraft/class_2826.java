// Stand-in for Minecraft's ChunkSection (net.minecraft.world.chunk.ChunkSection): 16x16x16 block states, all air until set.
package net.minecraft;

import java.util.function.Predicate;

public class class_2826 {
    private class_2680[] states;
    private int nonEmptyBlockCount;

    public class_2680 method_12254(int x, int y, int z) {
        return states == null ? class_2246.field_10124.method_9564() : states[index(x, y, z)];
    }

    /** setBlockState: returns the previous state. */
    public class_2680 method_12256(int x, int y, int z, class_2680 state) {
        if (states == null) {
            if (state.method_26215()) {
                return state;
            }
            states = new class_2680[4096];
            java.util.Arrays.fill(states, class_2246.field_10124.method_9564());
        }
        int i = index(x, y, z);
        class_2680 old = states[i];
        states[i] = state;
        if (!old.method_26215()) nonEmptyBlockCount--;
        // Only non-air blocks are counted; the game's ChunkSection also counts random-ticking
        // blocks and non-empty fluids here.
        if (!state.method_26215()) nonEmptyBlockCount++;
        return old;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public boolean method_38292() { return nonEmptyBlockCount == 0; }

    public boolean method_19523(Predicate<class_2680> predicate) {
        if (states == null) {
            return predicate.test(class_2246.field_10124.method_9564());
        }
        for (class_2680 state : states) {
            if (predicate.test(state)) return true;
        }
        return false;
    }
}
