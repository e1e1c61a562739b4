// Stand-in for Minecraft's ServerWorld (net.minecraft.server.world.ServerWorld): a server dimension with its chunks, entities and saved data.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    /** Chunks within this many chunks of 0,0 in the overworld stay loaded (the spawn chunks). */
    public static final int SPAWN_CHUNK_RADIUS = 10;
    private final MinecraftServer server;
    private final class_3215 chunkManager;
    private final class_26 persistentStateManager;
    private final Map<Long, List<class_2487>> entitiesInUnloadedChunks = new HashMap<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, File worldDirectory) {
        super(key, false);
        this.server = server;
        this.chunkManager = new class_3215(this);
        File dimensionDirectory = key == field_25180 ? new File(worldDirectory, "DIM-1")
                : key == field_25181 ? new File(worldDirectory, "DIM1") : worldDirectory;
        this.persistentStateManager = new class_26(new File(dimensionDirectory, "data"));
    }

    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_1863 method_8433() { return server.method_3772(); }
    @Override public class_2802 method_8398() { return chunkManager; }
    public class_3215 method_14178() { return chunkManager; }
    public class_26 method_17983() { return persistentStateManager; }

    public class_1297 method_14190(UUID uuid) { return entities.get(uuid); }

    @Override
    @SuppressWarnings("unchecked")
    public List<class_3222> method_18456() { return (List<class_3222>) super.method_18456(); }

    /** The overworld is a flat world: bedrock, two dirt layers and grass from y -64 up. */
    void generate(class_2818 chunk) {
        // Only the overworld gets blocks, four fixed layers; the game's chunk generator builds
        // terrain from each dimension's generator settings.
        if (method_27983() != field_25179) {
            return;
        }
        class_2248[] layers = {class_2246.field_9987, class_2246.field_10566, class_2246.field_10566, class_2246.field_10219};
        int startX = chunk.method_12004().method_8326(), startZ = chunk.method_12004().method_8328();
        for (int y = 0; y < layers.length; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.method_12010(new class_2338(startX + x, method_31607() + y, startZ + z), layers[y].method_9564(), false);
                }
            }
        }
    }

    void onChunkLoaded(class_2818 chunk) {
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
        List<class_2487> saved = entitiesInUnloadedChunks.remove(chunk.method_12004().method_8324());
        if (saved != null) {
            for (class_2487 nbt : saved) {
                class_1299.method_5892(nbt, this).ifPresent(this::method_8649);
            }
        }
    }

    void onChunkUnloading(class_2818 chunk) {
        long key = chunk.method_12004().method_8324();
        for (class_1297 entity : method_27909()) {
            if (entity instanceof class_1657 || entity.method_31476().method_8324() != key) {
                continue;
            }
            class_2487 nbt = new class_2487();
            boolean saves = entity.method_5662(nbt);
            entity.method_5650(class_1297.class_5529.field_27000);
            if (entity.method_31481() && saves) {
                entitiesInUnloadedChunks.computeIfAbsent(key, k -> new ArrayList<>()).add(nbt);
            }
        }
        ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, chunk);
    }

    /** Unloads the chunk now (as when no player or ticket keeps it). */
    public boolean unloadChunk(int x, int z) { return chunkManager.unload(x, z); }

    @Override
    public boolean method_8649(class_1297 entity) {
        class_1923 pos = entity.method_31476();
        method_8497(pos.field_9181, pos.field_9180);
        return super.method_8649(entity);
    }

    @Override
    protected void onEntityAdded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityGone(class_1297 entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** onPlayerConnected / onPlayerChangeDimension */
    public void addPlayer(class_3222 player) {
        player.method_51502(this);
        method_8649(player);
    }

    /** removePlayer */
    public void removePlayer(class_3222 player, class_1297.class_5529 reason) {
        player.method_5650(reason);
    }

    /** tick: time, entities, then chunks no player, ticket or spawn area keeps are unloaded. */
    public void tick() {
        tickEntities();
        for (class_2818 chunk : chunkManager.loadedChunks()) {
            class_1923 pos = chunk.method_12004();
            // Spawn chunks are centred on 0,0 here; the game keeps them around the world spawn
            // point.
            boolean spawn = method_27983() == field_25179
                    && Math.abs(pos.field_9181) <= SPAWN_CHUNK_RADIUS && Math.abs(pos.field_9180) <= SPAWN_CHUNK_RADIUS;
            if (!spawn && !chunkManager.hasTicket(pos.method_8324()) && chunkManager.field_17254.method_17210(pos, false).isEmpty()) {
                // The chunk unloads in this same tick; the game's chunk manager unloads such
                // chunks later, after their ticket level drops.
                chunkManager.unload(pos.field_9181, pos.field_9180);
            }
        }
    }

    /** save: the dimension's persistent states. */
    public void save() {
        // Only persistent states are written; the game's save also writes the dimension's chunks.
        persistentStateManager.method_125();
    }
}
