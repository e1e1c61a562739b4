// Stand-in for Minecraft's BlockPos (net.minecraft.util.math.BlockPos), packed into a long as in the game.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** add */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** toImmutable */
    public class_2338 method_10062() {
        return this;
    }

    /** asLong */
    public long method_10063() {
        return method_10064(method_10263(), method_10264(), method_10260());
    }

    /** asLong: 26 bits x, 26 bits z, 12 bits y. */
    public static long method_10064(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    /** fromLong */
    public static class_2338 method_10092(long packed) {
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
