// Stand-in for Minecraft's Merchant (net.minecraft.village.Merchant).
package net.minecraft;

/**
 * Declares fewer methods than Minecraft's Merchant interface.
 */
public interface class_1915 {
    /** setCustomer */
    void method_8259(class_1657 customer);
    class_1657 method_8257();
    class_1916 method_8264();
    /** trade */
    void method_8262(class_1914 offer);
    int method_19269();
    boolean method_19270();
    default boolean method_20708() { return false; }
}
