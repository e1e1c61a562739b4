// Stand-in for Fabric API's ItemGroupEvents (fabric-item-group-api-v1).
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> EVENTS = new ConcurrentHashMap<>();

    static {
        // The game fires the group's event while it rebuilds its entries.
        class_1761.ENTRIES_HOOK = (group, entries) -> class_7923.field_44687.method_29113(group).ifPresent(
                key -> modifyEntriesEvent(key).invoker().modifyEntries(new FabricItemGroupEntries(entries)));
    }

    /** The event fired when the entries of that item group are built. */
    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> registryKey) {
        // Only this per-group event fires in this stub; Fabric also has MODIFY_ENTRIES_ALL for
        // every group.
        return EVENTS.computeIfAbsent(registryKey, key -> EventFactory.createArrayBacked(ModifyEntries.class,
                listeners -> entries -> { for (ModifyEntries l : listeners) l.modifyEntries(entries); }));
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(FabricItemGroupEntries entries);
    }
}
