// Stand-in for Minecraft's TagManagerLoader (net.minecraft.registry.tag.TagManagerLoader); only item tags, from data/<ns>/tags/items/*.json.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.impl.resource.DataPackLoader;
import org.slf4j.LoggerFactory;

public class class_3505 implements class_4013 {
    /** Item tag id to the item ids it holds, nested tags resolved; replaced by each reload. */
    private static volatile Map<class_2960, Set<class_2960>> itemTags = Map.of();

    /** The item ids in that tag; empty when the tag is unknown. */
    public static Set<class_2960> itemsIn(class_2960 tag) {
        return itemTags.getOrDefault(tag, Set.of());
    }

    @Override
    public void method_14491(class_3300 manager) {
        Map<class_2960, List<String>> raw = new HashMap<>();
        // One file per tag id is kept here, while Minecraft merges same-named tag files from all
        // packs unless one sets replace.
        DataPackLoader.forEachJson(manager, "tags/items", LoggerFactory.getLogger("TagManagerLoader"),
                (id, json) -> raw.put(id, json.getAsJsonArray("values").asList().stream()
                        .map(value -> value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString())
                        .toList()));
        Map<class_2960, Set<class_2960>> resolved = new HashMap<>();
        raw.keySet().forEach(tag -> resolved.put(tag, Set.copyOf(resolve(tag, raw, new HashSet<>()))));
        itemTags = resolved;
    }

    private static Set<class_2960> resolve(class_2960 tag, Map<class_2960, List<String>> raw, Set<class_2960> visiting) {
        Set<class_2960> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            return out;
        }
        for (String value : raw.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                out.addAll(resolve(new class_2960(value.substring(1)), raw, visiting));
            } else {
                out.add(new class_2960(value));
            }
        }
        return out;
    }
}
