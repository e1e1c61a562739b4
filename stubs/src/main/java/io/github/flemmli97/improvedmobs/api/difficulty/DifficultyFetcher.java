// Stand-in for Improved Mobs' DifficultyFetcher (io.github.flemmli97.improvedmobs.api.difficulty.DifficultyFetcher): the difficulty that applies at a place.
package io.github.flemmli97.improvedmobs.api.difficulty;

import io.github.flemmli97.improvedmobs.difficulty.DifficultyData;

import net.minecraft.class_243;
import net.minecraft.class_3218;

public final class DifficultyFetcher {
    public static float getDifficulty(class_3218 world, class_243 position) {
        return DifficultyData.get(world.method_8503()).getDifficulty();
    }
}
