// Stand-in for Minecraft's BlockState (net.minecraft.block.BlockState): a block without properties.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block.isAirBlock(); }
    public boolean method_27852(class_2248 block) { return this.block == block; }

    @Override
    public String toString() { return block.toString(); }
}
