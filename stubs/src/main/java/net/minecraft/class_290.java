// Stand-in for Minecraft's VertexFormats (net.minecraft.client.render.VertexFormats).
package net.minecraft;

public final class class_290 {
    /** POSITION_COLOR */
    public static final class_293 field_1576 = new class_293("position_color");
}
