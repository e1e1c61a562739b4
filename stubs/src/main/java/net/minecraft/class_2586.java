// Stand-in for Minecraft's BlockEntity (net.minecraft.block.entity.BlockEntity): data at a block position.
package net.minecraft;

public class class_2586 {
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    protected boolean field_11865;

    public class_2586(class_2338 pos, class_2680 state) {
        this.field_11867 = pos;
    }

    public class_1937 method_10997() { return field_11863; }
    public void method_31662(class_1937 world) { this.field_11863 = world; }
    /** getPos */
    public class_2338 method_11016() { return field_11867; }
    /**
     * This is empty here, while Minecraft's BlockEntity marks its chunk as needing save.
     */
    public void method_5431() { }
    /** isRemoved */
    public boolean method_11015() { return field_11865; }
    /** markRemoved */
    public void method_11012() { field_11865 = true; }
}
