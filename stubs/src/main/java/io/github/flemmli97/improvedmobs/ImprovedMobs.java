// Stand-in for Improved Mobs' initializer (io.github.flemmli97.improvedmobs.ImprovedMobs): raises the difficulty by one per in-game day while players are online.
package io.github.flemmli97.improvedmobs;

import io.github.flemmli97.improvedmobs.difficulty.DifficultyData;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class ImprovedMobs implements ModInitializer {
    public static final float INCREASE_PER_DAY = 1.0F;

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.method_3760().method_14571().isEmpty()) return;
            DifficultyData data = DifficultyData.get(server);
            long time = server.method_30002().method_8510();
            long elapsed = Math.max(0L, time - data.getPrevTime());
            data.increaseDifficultyBy(level -> level + elapsed * INCREASE_PER_DAY / 24000.0F, time, server);
        });
    }
}
