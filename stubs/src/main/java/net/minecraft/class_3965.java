// Stand-in for Minecraft's BlockHitResult (net.minecraft.util.hit.BlockHitResult): the hit point and the block hit.
package net.minecraft;

public class class_3965 {
    private final class_2338 blockPos;

    /**
     * The hit point is dropped here, unlike Minecraft's.
     */
    public class_3965(class_243 pos, class_2338 blockPos) {
        this.blockPos = blockPos;
    }

    /** getBlockPos */
    public class_2338 method_17777() {
        return blockPos;
    }
}
