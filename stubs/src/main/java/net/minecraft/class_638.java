// Stand-in for Minecraft's ClientWorld (net.minecraft.client.world.ClientWorld): a client-side view of the integrated server's world.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_1937 source;
    private final class_631 chunkManager;

    /** Sees the chunks, block states, time and recipes of {@code source} (in place of chunk and recipe packets). */
    public class_638(class_1937 source) {
        super(source.method_27983(), true);
        this.source = source;
        this.chunkManager = new class_631(source.method_8398());
    }

    /** getChunkManager */
    public class_631 method_2935() { return chunkManager; }

    @Override
    public class_2802 method_8398() { return chunkManager; }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Blocks of chunks the client does not have read as air.
        if (!chunkManager.method_12123(pos.method_10263() >> 4, pos.method_10260() >> 4)) return class_2246.field_10124.method_9564();
        return source.method_8320(pos);
    }

    @Override
    public long method_8510() { return source.method_8510(); }

    @Override
    public class_1863 method_8433() { return source.method_8433(); }
}
