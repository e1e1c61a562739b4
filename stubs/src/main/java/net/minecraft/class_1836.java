// Stand-in for Minecraft's TooltipContext (net.minecraft.client.item.TooltipContext).
package net.minecraft;

public interface class_1836 {
    /** BASIC */
    class_1836 field_41070 = () -> false;

    /** isAdvanced */
    boolean method_8035();
}
