// Stand-in for Trinkets' TrinketsApi (dev.emi.trinkets.api.TrinketsApi): player trinket slots from data/<ns>/slots/<group>/<slot>.json, and each player's component.
package dev.emi.trinkets.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class TrinketsApi {
    private static final Map<class_1309, TrinketComponent> COMPONENTS = new WeakHashMap<>();
    private static volatile List<SlotType> playerSlots = List.of();

    /** Reads {"amount": n} (default 1) for each slot file. */
    public static final SimpleSynchronousResourceReloadListener SLOT_LOADER = new SimpleSynchronousResourceReloadListener() {
        @Override
        public class_2960 getFabricId() { return new class_2960("trinkets", "slots"); }

        @Override
        public void method_14491(class_3300 manager) {
            List<SlotType> slots = new ArrayList<>();
            for (Map.Entry<class_2960, class_3298> entry : manager.method_14488("slots", id -> id.method_12832().endsWith(".json")).entrySet()) {
                String[] parts = entry.getKey().method_12832().substring("slots/".length()).replace(".json", "").split("/");
                if (parts.length != 2) continue;
                try (Reader reader = entry.getValue().method_43039()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    slots.add(new SlotType(parts[0], parts[1], json.has("amount") ? json.get("amount").getAsInt() : 1));
                } catch (Exception exception) {
                    org.slf4j.LoggerFactory.getLogger("Trinkets").error("Bad slot {}: {}", entry.getKey(), exception.toString());
                }
            }
            // Every player gets every loaded slot in this stub, and only the amount is read,
            // unlike Trinkets, which assigns slots to entity types through its entities data files
            // and also reads slot fields such as order and icon.
            playerSlots = List.copyOf(slots);
        }
    };

    /**
     * Players have a component holding the loaded slots; other entities have none. Trinkets syncs a player's
     * component to its client: here a client-side player reads the live server-side player's component.
     */
    public static Optional<TrinketComponent> getTrinketComponent(class_1309 entity) {
        if (!(entity instanceof class_1657)) return Optional.empty();
        synchronized (COMPONENTS) {
            if (entity.method_37908() != null && entity.method_37908().field_9236) {
                for (TrinketComponent component : COMPONENTS.values()) {
                    class_1309 owner = component.getEntity();
                    if (owner.method_5667().equals(entity.method_5667()) && !owner.method_31481()
                            && owner.method_37908() != null && !owner.method_37908().field_9236) return Optional.of(component);
                }
            }
            return Optional.of(COMPONENTS.computeIfAbsent(entity, e -> new TrinketComponent(e, playerSlots)));
        }
    }

    /** Ticks the worn trinkets of every live server-side entity with a component. */
    public static void tickAll() {
        List<TrinketComponent> components;
        synchronized (COMPONENTS) {
            components = new ArrayList<>(COMPONENTS.values());
        }
        for (TrinketComponent component : components) {
            class_1309 entity = component.getEntity();
            if (!entity.method_31481() && entity.method_37908() != null && !entity.method_37908().field_9236) component.tick();
        }
    }
}
