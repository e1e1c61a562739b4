// Stand-in for Minecraft's ServerChunkManager (net.minecraft.server.world.ServerChunkManager): loads, keeps and unloads a world's chunks.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_3215 extends class_2802 {
    private final class_3218 world;
    public final class_3898 field_17254;
    private final Map<Long, class_2818> loaded = new LinkedHashMap<>();
    private final Map<Long, class_2818> saved = new HashMap<>();
    /** Tickets per chunk: ticket type to the tick it expires at (Long.MAX_VALUE for none). */
    private final Map<Long, Map<class_3230<?>, Long>> tickets = new HashMap<>();

    public class_3215(class_3218 world) {
        this.world = world;
        this.field_17254 = new class_3898(world);
    }

    @Override
    public class_2791 method_12121(int x, int z, class_2806 status, boolean create) {
        long key = class_1923.method_8331(x, z);
        class_2818 chunk = loaded.get(key);
        // Status is ignored: a chunk comes back loaded whole, where the game's getChunk works to
        // the requested status.
        if (chunk != null || !create) {
            return chunk;
        }
        chunk = saved.remove(key);
        if (chunk == null) {
            chunk = new class_2818(world, new class_1923(x, z));
            world.generate(chunk);
        }
        loaded.put(key, chunk);
        world.onChunkLoaded(chunk);
        return chunk;
    }

    @Override
    public boolean method_12123(int x, int z) { return loaded.containsKey(class_1923.method_8331(x, z)); }

    /** addTicket: loads the chunk and keeps it for the ticket's time. */
    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        long expiry = type.method_20629() > 0 ? world.method_8510() + type.method_20629() : Long.MAX_VALUE;
        tickets.computeIfAbsent(pos.method_8324(), key -> new HashMap<>()).put(type, expiry);
        // Radius and argument are ignored; the game's tickets also keep chunks around this one
        // loaded.
        method_12121(pos.field_9181, pos.field_9180, class_2806.field_12803, true);
    }

    public boolean hasTicket(long chunkKey) {
        Map<class_3230<?>, Long> here = tickets.get(chunkKey);
        if (here == null) {
            return false;
        }
        here.values().removeIf(expiry -> expiry <= world.method_8510());
        return !here.isEmpty();
    }

    public java.util.Collection<class_2818> loadedChunks() { return new ArrayList<>(loaded.values()); }

    /** Unloads one chunk: CHUNK_UNLOAD fires and its entities are saved with it. */
    public boolean unload(int x, int z) {
        long key = class_1923.method_8331(x, z);
        class_2818 chunk = loaded.get(key);
        if (chunk == null) {
            return false;
        }
        world.onChunkUnloading(chunk);
        loaded.remove(key);
        saved.put(key, chunk);
        return true;
    }
}
