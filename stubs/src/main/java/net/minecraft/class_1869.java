// Stand-in for Minecraft's ShapedRecipe (net.minecraft.recipe.ShapedRecipe): a pattern of ingredients and a result.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_1869 implements class_1860<class_1263> {
    private final class_2960 id;
    private final class_2371<class_1856> ingredients;

    public class_1869(class_2960 id, int width, int height, class_2371<class_1856> ingredients, class_1799 result) {
        this.id = id;
        this.ingredients = ingredients;
    }

    public class_2960 method_8114() {
        return id;
    }

    public class_2371<class_1856> method_8117() {
        return ingredients;
    }

    static class_1869 fromJson(class_2960 id, JsonObject json) {
        Map<Character, class_1856> key = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("key").entrySet()) {
            if (entry.getKey().length() != 1 || " ".equals(entry.getKey())) {
                throw new JsonSyntaxException("Invalid key entry: '" + entry.getKey() + "' is an invalid symbol (must be 1 character only).");
            }
            key.put(entry.getKey().charAt(0), class_1856.method_8102(entry.getValue()));
        }
        JsonArray rows = json.getAsJsonArray("pattern");
        if (rows == null || rows.isEmpty() || rows.size() > 3) {
            throw new JsonSyntaxException("Invalid pattern: expected 1 to 3 rows");
        }
        int width = rows.get(0).getAsString().length();
        class_2371<class_1856> ingredients = class_2371.method_10213(width * rows.size(), class_1856.field_9017);
        Set<Character> unused = new HashSet<>(key.keySet());
        for (int row = 0; row < rows.size(); row++) {
            String line = rows.get(row).getAsString();
            if (line.length() != width || width > 3) {
                throw new JsonSyntaxException("Invalid pattern: each row must be the same width, at most 3");
            }
            for (int column = 0; column < width; column++) {
                char symbol = line.charAt(column);
                if (symbol == ' ') {
                    continue;
                }
                class_1856 ingredient = key.get(symbol);
                if (ingredient == null) {
                    throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                }
                unused.remove(symbol);
                ingredients.set(row * width + column, ingredient);
            }
        }
        if (!unused.isEmpty()) {
            throw new JsonSyntaxException("Key defines symbols that aren't used in pattern: " + unused);
        }
        return new class_1869(id, width, rows.size(), ingredients, outputFromJson(json.getAsJsonObject("result")));
    }

    /** outputFromJson */
    static class_1799 outputFromJson(JsonObject json) {
        if (json == null || !json.has("item")) {
            throw new JsonSyntaxException("Missing result item");
        }
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) {
            throw new JsonSyntaxException("Invalid output count: " + count);
        }
        return new class_1799(class_1856.itemFromJson(json.get("item").getAsString()), count);
    }
}
