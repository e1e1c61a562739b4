// Stand-in for Minecraft's CreativeInventoryActionC2SPacket (net.minecraft.network.packet.c2s.play.CreativeInventoryActionC2SPacket).
package net.minecraft;

public class class_2873 {
    private final int slot;
    /** stack */
    private final class_1799 field_13070;

    public class_2873(int slot, class_1799 stack) {
        this.slot = slot;
        this.field_13070 = stack.method_7972();
    }

    /** getSlot */
    public int method_12480() {
        return slot;
    }

    /** getItemStack */
    public class_1799 method_12479() {
        return field_13070;
    }
}
