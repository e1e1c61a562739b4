// Stand-in for Trinkets' TrinketComponent (dev.emi.trinkets.api.TrinketComponent): an entity's trinket inventories by group and slot.
package dev.emi.trinkets.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3545;

/**
 * Trinkets' TrinketComponent is an interface with a per-entity implementation; here it is a plain
 * class built from a list of slot types.
 */
public class TrinketComponent {
    private final class_1309 entity;
    private final Map<String, Map<String, TrinketInventory>> inventory = new LinkedHashMap<>();

    public TrinketComponent(class_1309 entity, Iterable<SlotType> slots) {
        this.entity = entity;
        for (SlotType slot : slots) {
            inventory.computeIfAbsent(slot.group(), group -> new LinkedHashMap<>()).put(slot.name(), new TrinketInventory(slot, this));
        }
    }

    public class_1309 getEntity() { return entity; }

    public Map<String, Map<String, TrinketInventory>> getInventory() { return inventory; }

    /** Every worn stack of the item, with where it is worn. */
    public List<class_3545<SlotReference, class_1799>> getEquipped(class_1792 item) {
        List<class_3545<SlotReference, class_1799>> result = new ArrayList<>();
        forEach((ref, stack) -> { if (stack.method_7909() == item) result.add(new class_3545<>(ref, stack)); });
        return result;
    }

    public void forEach(java.util.function.BiConsumer<SlotReference, class_1799> consumer) {
        for (Map<String, TrinketInventory> group : inventory.values()) {
            for (TrinketInventory slot : group.values()) {
                for (int index = 0; index < slot.size(); index++) {
                    if (!slot.getStack(index).method_7960()) consumer.accept(new SlotReference(slot, index), slot.getStack(index));
                }
            }
        }
    }

    /** Ticks every worn trinket item, as the game does once per entity tick. */
    public void tick() {
        forEach((ref, stack) -> { if (stack.method_7909() instanceof TrinketItem item) item.tick(stack, ref, entity); });
    }
}
