// Stand-in for Minecraft's World (net.minecraft.world.World): chunks of block states, block entities and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    private static final class_5321<class_2378<class_1937>> WORLD_REGISTRY = class_5321.method_29180(new class_2960("dimension"));
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(WORLD_REGISTRY, new class_2960("overworld"));
    /** NETHER */
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(WORLD_REGISTRY, new class_2960("the_nether"));
    /** END */
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(WORLD_REGISTRY, new class_2960("the_end"));

    public final boolean field_9236;
    private final class_5321<class_1937> registryKey;
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    protected long time;
    private final class_1863 fallbackRecipeManager = new class_1863();

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
    }

    public class_5321<class_1937> method_27983() { return registryKey; }
    public long method_8510() { return time; }
    public MinecraftServer method_8503() { return null; }
    public class_1863 method_8433() { return fallbackRecipeManager; }
    public class_1266 method_8404(class_2338 pos) { return new class_1266(1.5F); }

    /** getChunkManager */
    public abstract class_2802 method_8398();

    /** getBottomY */
    public int method_31607() { return -64; }
    /** getHeight */
    public int method_31605() { return 384; }
    /** countVerticalSections */
    public int method_32890() { return method_31605() >> 4; }
    /** getBottomSectionCoord */
    public int method_32891() { return method_31607() >> 4; }
    public int method_31604(int index) { return index + method_32891(); }
    /** isOutOfHeightLimit */
    public boolean method_31606(class_2338 pos) { return pos.method_10264() < method_31607() || pos.method_10264() >= method_31607() + method_31605(); }

    /** getChunk(x, z), loading it if needed */
    public class_2818 method_8497(int x, int z) {
        return (class_2818) method_8398().method_12121(x, z, class_2806.field_12803, true);
    }

    public class_2680 method_8320(class_2338 pos) {
        // In this stub the bounds are fixed at y -64 to 319 for every dimension, unlike the game,
        // which takes bottom and height from each world's dimension type.
        if (method_31606(pos)) {
            // Out-of-range positions give plain air here, while the game returns void air.
            return class_2246.field_10124.method_9564();
        }
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8320(pos);
    }

    /** setBlockState */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        if (method_31606(pos)) {
            return false;
        }
        // Writes straight into the chunk with no flags, neighbour updates or listener calls,
        // unlike the game's setBlockState.
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_12010(pos, state, false) != null;
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5667())) {
            return false;
        }
        entity.method_51502(this);
        entities.put(entity.method_5667(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(class_1297 entity) { }

    /** Called by Entity.remove: the entity leaves this world. */
    public void onEntityRemoved(class_1297 entity) {
        if (entities.get(entity.method_5667()) == entity) {
            entities.remove(entity.method_5667());
            onEntityGone(entity);
        }
    }

    protected void onEntityGone(class_1297 entity) { }

    /** iterateEntities: a snapshot of the loaded entities. */
    public Iterable<class_1297> method_27909() { return new ArrayList<>(entities.values()); }

    /** getPlayers */
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_1657 player) players.add(player);
        }
        return players;
    }

    /** tickEntity for each loaded entity, then the time moves on. */
    public void tickEntities() {
        time++;
        for (class_1297 entity : method_27909()) {
            if (!entity.method_31481() && entity.method_37908() == this) {
                entity.method_5773();
            }
        }
    }
}
