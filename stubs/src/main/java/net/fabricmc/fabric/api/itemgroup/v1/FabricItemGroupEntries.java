// Stand-in for Fabric API's FabricItemGroupEntries (fabric-item-group-api-v1): adds to the group being built.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1799;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final class_1761.class_7704 parent;

    public FabricItemGroupEntries(class_1761.class_7704 parent) {
        this.parent = parent;
    }

    /** add */
    @Override
    public void method_45420(class_1799 stack) {
        // Adds only append through the parent; Fabric's class also offers addBefore and addAfter.
        parent.method_45420(stack);
    }
}
