// Stand-in for Minecraft's Inventory (net.minecraft.inventory.Inventory).
package net.minecraft;

public interface class_1263 {
    int method_5439();
    class_1799 method_5438(int slot);
    /** removeStack(slot, amount) */
    class_1799 method_5434(int slot, int amount);
    /** removeStack(slot) */
    class_1799 method_5441(int slot);
    void method_5447(int slot, class_1799 stack);
    void method_5431();
    /** clear */
    void method_5448();
    /** getMaxCountPerStack */
    default int method_5444() { return 64; }
}
