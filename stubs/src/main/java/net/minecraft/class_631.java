// Stand-in for Minecraft's ClientChunkManager (net.minecraft.client.world.ClientChunkManager): the chunks the server has loaded.
package net.minecraft;

public class class_631 extends class_2802 {
    private final class_2802 source;

    public class_631(class_2802 source) {
        this.source = source;
    }

    /** getChunk: never loads a chunk; null when it is not loaded. */
    @Override
    public class_2791 method_12121(int x, int z, class_2806 status, boolean create) {
        return source.method_12123(x, z) ? source.method_12121(x, z, status, false) : null;
    }

    @Override
    public boolean method_12123(int x, int z) { return source.method_12123(x, z); }
}
