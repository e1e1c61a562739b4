// Stand-in for Minecraft's ChunkManager (net.minecraft.world.chunk.ChunkManager).
package net.minecraft;

public abstract class class_2802 {
    /** getChunk */
    public abstract class_2791 method_12121(int x, int z, class_2806 status, boolean create);

    /** isChunkLoaded */
    public abstract boolean method_12123(int x, int z);
}
