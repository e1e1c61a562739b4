// Stand-in for Minecraft's BlockEntity (net.minecraft.block.entity.BlockEntity): data at a block position.
package net.minecraft;

public class class_2586 {
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private final class_2680 cachedState;
    protected boolean field_11865;

    public class_2586(class_2338 pos, class_2680 state) {
        this.field_11867 = pos;
        this.cachedState = state;
    }

    public class_1937 method_10997() { return field_11863; }
    public void method_31662(class_1937 world) { this.field_11863 = world; }
    /** hasWorld */
    public boolean method_11002() { return field_11863 != null; }
    /** getPos */
    public class_2338 method_11016() { return field_11867; }
    /** getCachedState */
    public class_2680 method_11010() { return cachedState; }
    public void method_5431() { }
    /** isRemoved */
    public boolean method_11015() { return field_11865; }
    /** markRemoved */
    public void method_11012() { field_11865 = true; }

    /** writeNbt */
    protected void method_11007(class_2487 nbt) { }
    /** readNbt */
    public void method_11014(class_2487 nbt) { }

    /** createNbt */
    public class_2487 method_38244() {
        class_2487 nbt = new class_2487();
        method_11007(nbt);
        return nbt;
    }
}
