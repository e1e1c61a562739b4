// Stand-in for Minecraft's Tessellator (net.minecraft.client.render.Tessellator): one shared buffer.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    private final class_287 buffer = new class_287();

    /** getInstance */
    public static class_289 method_1348() { return INSTANCE; }

    /** getBuffer */
    public class_287 method_1349() { return buffer; }
}
