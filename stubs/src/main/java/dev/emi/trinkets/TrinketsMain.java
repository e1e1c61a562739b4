// Stand-in for Trinkets' main initializer (dev.emi.trinkets.TrinketsMain): loads slot data and ticks worn trinkets.
package dev.emi.trinkets;

import dev.emi.trinkets.api.TrinketsApi;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_3264;

public class TrinketsMain implements ModInitializer {
    @Override
    public void onInitialize() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(TrinketsApi.SLOT_LOADER);
        ServerTickEvents.END_SERVER_TICK.register(server -> TrinketsApi.tickAll());
    }
}
