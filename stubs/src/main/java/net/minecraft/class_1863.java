// Stand-in for Minecraft's RecipeManager (net.minecraft.recipe.RecipeManager): recipes by id, loaded from data/<ns>/recipes/*.json.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.fabricmc.fabric.impl.resource.DataPackLoader;
import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_1863 implements class_4013 {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private volatile Map<class_2960, class_1860<?>> recipes = Map.of();

    /** reload: parses every recipe file; a file that fails is logged and left out. */
    @Override
    public void method_14491(class_3300 manager) {
        Map<class_2960, class_1860<?>> loaded = new LinkedHashMap<>();
        DataPackLoader.forEachJson(manager, "recipes", LOGGER, (id, json) -> {
            if (conditionsMet(json)) {
                loaded.put(id, method_17720(id, json));
            }
        });
        // All recipes sit in one map keyed by id, while Minecraft's RecipeManager also groups them
        // by recipe type for its lookups.
        recipes = loaded;
        LOGGER.info("{} recipes read", loaded.size());
    }

    /** Fabric's resource conditions ("fabric:load_conditions"), the mod-loaded kinds. */
    private static boolean conditionsMet(JsonObject json) {
        if (!json.has("fabric:load_conditions")) {
            return true;
        }
        for (JsonElement element : json.getAsJsonArray("fabric:load_conditions")) {
            JsonObject condition = element.getAsJsonObject();
            String type = condition.get("condition").getAsString();
            List<String> mods = condition.getAsJsonArray("values").asList().stream().map(JsonElement::getAsString).toList();
            // Only the all-mods-loaded and any-mod-loaded kinds are read; Fabric also defines
            // others, such as fabric:not and fabric:or, which throw here.
            boolean met = switch (type) {
                case "fabric:all_mods_loaded" -> mods.stream().allMatch(FabricLoader.getInstance()::isModLoaded);
                case "fabric:any_mod_loaded" -> mods.stream().anyMatch(FabricLoader.getInstance()::isModLoaded);
                default -> throw new JsonParseException("No such load condition: " + type);
            };
            if (!met) {
                return false;
            }
        }
        return true;
    }

    /** get */
    public Optional<? extends class_1860<?>> method_8130(class_2960 id) {
        return Optional.ofNullable(recipes.get(id));
    }

    /** values */
    public Collection<class_1860<?>> method_8126() {
        return recipes.values();
    }

    /** keys */
    public Stream<class_2960> method_8127() {
        return recipes.keySet().stream();
    }

    /** setRecipes: replaces every recipe. */
    public void method_20702(Iterable<class_1860<?>> newRecipes) {
        Map<class_2960, class_1860<?>> replaced = new LinkedHashMap<>();
        newRecipes.forEach(recipe -> replaced.put(recipe.method_8114(), recipe));
        recipes = replaced;
    }

    /** deserialize: by the serializer registered for "type". */
    public static class_1860<?> method_17720(class_2960 id, JsonObject json) {
        if (!json.has("type") || !json.get("type").isJsonPrimitive()) {
            throw new JsonSyntaxException("Recipe names no type");
        }
        String type = json.get("type").getAsString();
        class_1865<?> serializer = class_7923.field_41189.method_17966(new class_2960(type))
                .orElseThrow(() -> new JsonSyntaxException("No recipe serializer for " + type));
        return serializer.method_8121(id, json);
    }
}
