// Stand-in for Minecraft's Pair (net.minecraft.util.Pair).
package net.minecraft;

public class class_3545<A, B> {
    private A left;
    private B right;

    public class_3545(A left, B right) {
        this.left = left;
        this.right = right;
    }

    /** getLeft */
    public A method_15442() {
        return left;
    }

    /** getRight */
    public B method_15441() {
        return right;
    }
}
