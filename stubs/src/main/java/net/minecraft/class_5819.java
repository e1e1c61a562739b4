// Stand-in for Minecraft's Random (net.minecraft.util.math.random.Random), backed by java.util.Random.
package net.minecraft;

public interface class_5819 {
    /** create */
    static class_5819 method_43047() {
        return method_43049(new java.util.Random().nextLong());
    }

    /** create(seed) */
    static class_5819 method_43049(long seed) {
        java.util.Random random = new java.util.Random(seed);
        return new class_5819() {
            public double method_43058() { return random.nextDouble(); }
            public int method_43048(int bound) { return random.nextInt(bound); }
        };
    }

    /** nextDouble */
    double method_43058();

    /** nextInt */
    int method_43048(int bound);
}
