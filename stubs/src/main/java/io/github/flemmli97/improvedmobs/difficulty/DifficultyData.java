// Stand-in for Improved Mobs' DifficultyData (io.github.flemmli97.improvedmobs.difficulty.DifficultyData): the saved world difficulty that grows with time.
package io.github.flemmli97.improvedmobs.difficulty;

import java.util.function.Function;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.server.MinecraftServer;

public class DifficultyData extends class_18 {
    public static final String ID = "improvedmobs_diff";
    private float difficultyLevel;
    private long prevTime;

    public static DifficultyData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(DifficultyData::load, DifficultyData::new, ID);
    }

    private static DifficultyData load(class_2487 nbt) {
        DifficultyData data = new DifficultyData();
        data.difficultyLevel = nbt.method_10583("Difficulty");
        data.prevTime = nbt.method_10537("Time");
        return data;
    }

    /** Applies inc to the stored level, remembering the world time it was done at. */
    public void increaseDifficultyBy(Function<Float, Float> inc, long time, MinecraftServer server) {
        this.difficultyLevel = Math.max(0.0F, inc.apply(this.difficultyLevel));
        this.prevTime = time;
        this.method_80();
    }

    public float getDifficulty() { return difficultyLevel; }

    public long getPrevTime() { return prevTime; }

    @Override
    public class_2487 method_75(class_2487 nbt) {
        nbt.method_10548("Difficulty", difficultyLevel);
        nbt.method_10544("Time", prevTime);
        return nbt;
    }
}
