// Stand-in for Minecraft's Pair (net.minecraft.util.Pair).
package net.minecraft;

public class class_3545<A, B> {
    private A left;

    /**
     * The right value is dropped here, while Minecraft's Pair keeps it.
     */
    public class_3545(A left, B right) {
        this.left = left;
    }

    /** getLeft */
    public A method_15442() {
        return left;
    }
}
