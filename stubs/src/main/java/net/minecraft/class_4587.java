// Stand-in for Minecraft's MatrixStack (net.minecraft.client.util.math.MatrixStack): a stack of JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

/**
 * Push copies the top matrix, so translations affect only that copy until pop. The entries keep no
 * normal matrix, unlike Minecraft's.
 */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    /** push */
    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().method_23761())));
    }

    /** pop */
    public void method_22909() {
        stack.pop();
    }

    /** translate */
    public void method_22904(double x, double y, double z) {
        stack.peek().method_23761().translate((float) x, (float) y, (float) z);
    }

    /** peek */
    public class_4665 method_23760() {
        return stack.peek();
    }

    /** MatrixStack$Entry */
    public static final class class_4665 {
        private final Matrix4f positionMatrix;

        class_4665(Matrix4f positionMatrix) { this.positionMatrix = positionMatrix; }

        /** getPositionMatrix */
        public Matrix4f method_23761() { return positionMatrix; }
    }
}
