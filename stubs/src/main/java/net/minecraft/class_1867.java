// Stand-in for Minecraft's ShapelessRecipe (net.minecraft.recipe.ShapelessRecipe): a list of ingredients and a result.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class class_1867 implements class_1860<class_1263> {
    private final class_2960 id;
    private final class_2371<class_1856> ingredients;
    private final class_1799 result;

    public class_1867(class_2960 id, class_2371<class_1856> ingredients, class_1799 result) {
        this.id = id;
        this.ingredients = ingredients;
        this.result = result;
    }

    public class_2960 method_8114() {
        return id;
    }

    public class_2371<class_1856> method_8117() {
        return ingredients;
    }

    /** The crafted stack (the game reads it through getOutput). */
    public class_1799 getResult() {
        return result.method_7972();
    }

    static class_1867 fromJson(class_2960 id, JsonObject json) {
        JsonArray array = json.getAsJsonArray("ingredients");
        JsonObject result = json.getAsJsonObject("result");
        if (array == null || result == null || !result.has("item")) {
            throw new JsonSyntaxException("Shapeless recipe " + id + " needs ingredients and a result item");
        }
        // Unlike Minecraft's ShapelessRecipe, no error is raised for an empty ingredient list, for
        // more than nine ingredients or for a result count below one.
        class_2371<class_1856> ingredients = class_2371.method_10211();
        array.forEach(element -> {
            class_1856 ingredient = class_1856.method_8102(element);
            if (!ingredient.method_8103()) {
                ingredients.add(ingredient);
            }
        });
        int count = result.has("count") ? result.get("count").getAsInt() : 1;
        return new class_1867(id, ingredients, new class_1799(class_1856.itemFromJson(result.get("item").getAsString()), count));
    }
}
