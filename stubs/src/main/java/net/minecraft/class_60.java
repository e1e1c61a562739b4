// Stand-in for Minecraft's LootManager (net.minecraft.loot.LootManager): the data packs' loot tables, from data/<ns>/loot_tables/**.json.
package net.minecraft;

import java.util.HashMap;
import net.fabricmc.fabric.impl.resource.DataPackLoader;
import java.util.Map;
import org.slf4j.LoggerFactory;

public class class_60 implements class_4013 {
    private volatile Map<class_2960, class_52> tables = Map.of();

    /** reload: a table file that fails to read is logged and left out. */
    @Override
    public void method_14491(class_3300 manager) {
        Map<class_2960, class_52> loaded = new HashMap<>();
        DataPackLoader.forEachJson(manager, "loot_tables", LoggerFactory.getLogger("LootManager"),
                (id, json) -> loaded.put(id, class_52.read(json)));
        tables = loaded;
    }

    /** getLootTable: the empty table for an unknown id. */
    public class_52 method_367(class_2960 id) {
        return tables.getOrDefault(id, class_52.field_948);
    }
}
