// Stand-in for Minecraft's NamedScreenHandlerFactory (net.minecraft.screen.NamedScreenHandlerFactory), with ScreenHandlerFactory's createMenu.
package net.minecraft;

public interface class_3908 {
    class_2561 method_5476();

    /** createMenu */
    class_1703 method_7647(int syncId, class_1661 playerInventory, class_1657 player);
}
