// Stand-in for Minecraft's BufferBuilder (net.minecraft.client.render.BufferBuilder): counts vertices, stores nothing.
package net.minecraft;

import org.joml.Matrix4f;

public class class_287 implements class_4588 {
    private class_293.class_5596 mode;
    private class_293 format;
    private int vertexCount;
    private boolean building;

    /** begin */
    public void method_1328(class_293.class_5596 mode, class_293 format) {
        if (building) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        this.vertexCount = 0;
        this.building = true;
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { return this; }

    @Override
    public class_4588 method_22915(float red, float green, float blue, float alpha) { return this; }

    @Override
    public void method_1344() { vertexCount++; }

    /** end */
    public class_7433 method_1326() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new class_7433(mode, format, vertexCount);
    }

    /** BufferBuilder$BuiltBuffer */
    public record class_7433(class_293.class_5596 mode, class_293 format, int vertexCount) {
    }
}
