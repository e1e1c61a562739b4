// Stand-in for Minecraft's ThreadedAnvilChunkStorage (net.minecraft.server.world.ThreadedAnvilChunkStorage): who watches which chunk.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts a player as watching when its chunk lies within watchDistance in both axes, or exactly on
 * that edge when only the edge is asked for.
 */
public class class_3898 implements class_3193.class_3897 {
    private final class_3218 world;
    public int watchDistance = 10;

    public class_3898(class_3218 world) {
        this.world = world;
    }

    @Override
    public List<class_3222> method_17210(class_1923 chunkPos, boolean onlyOnWatchDistanceEdge) {
        List<class_3222> watching = new ArrayList<>();
        for (class_3222 player : world.method_18456()) {
            class_1923 at = player.method_31476();
            int distance = Math.max(Math.abs(at.field_9181 - chunkPos.field_9181), Math.abs(at.field_9180 - chunkPos.field_9180));
            if (onlyOnWatchDistanceEdge ? distance == watchDistance : distance <= watchDistance) {
                watching.add(player);
            }
        }
        return watching;
    }
}
