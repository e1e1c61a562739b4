// Stand-in for Minecraft's ChunkStatus (net.minecraft.world.chunk.ChunkStatus).
package net.minecraft;

public final class class_2806 {
    /** FULL */
    public static final class_2806 field_12803 = new class_2806("full");

    private final String id;

    private class_2806(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
