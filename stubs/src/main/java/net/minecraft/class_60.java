// Stand-in for Minecraft's LootManager (net.minecraft.loot.LootManager): the data packs' loot tables, from data/<ns>/loot_tables/**.json.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.LoggerFactory;

public class class_60 implements class_4013 {
    private volatile Map<class_2960, class_52> tables = Map.of();

    /** reload: a table file that fails to read is logged and left out. */
    @Override
    public void method_14491(class_3300 manager) {
        Map<class_2960, class_52> loaded = new HashMap<>();
        String prefix = "loot_tables/";
        manager.method_14488("loot_tables", id -> id.method_12832().endsWith(".json")).forEach((file, resource) -> {
            String path = file.method_12832();
            class_2960 id = new class_2960(file.method_12836(), path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = resource.method_43039()) {
                loaded.put(id, class_52.read(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException exception) {
                LoggerFactory.getLogger("LootManager").error("Skipped the loot table {}", id, exception);
            }
        });
        tables = loaded;
    }

    /** getLootTable: the empty table for an unknown id. */
    public class_52 method_367(class_2960 id) {
        return tables.getOrDefault(id, class_52.field_948);
    }
}
