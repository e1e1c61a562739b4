// Stand-in for Minecraft's ChunkHolder (net.minecraft.server.world.ChunkHolder); only its nested watcher interface is used.
package net.minecraft;

import java.util.List;

public class class_3193 {
    /** ChunkHolder$PlayersWatchingChunkProvider */
    public interface class_3897 {
        List<class_3222> method_17210(class_1923 chunkPos, boolean onlyOnWatchDistanceEdge);
    }
}
