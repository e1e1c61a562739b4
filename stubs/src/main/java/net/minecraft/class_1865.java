// Stand-in for Minecraft's RecipeSerializer (net.minecraft.recipe.RecipeSerializer): reads a recipe's JSON; registered by recipe type id.
package net.minecraft;

import com.google.gson.JsonObject;

public interface class_1865<T extends class_1860<?>> {
    /** SHAPELESS */
    class_1865<class_1867> field_9031 = register("crafting_shapeless", class_1867::fromJson);

    /** read */
    T method_8121(class_2960 id, JsonObject json);

    private static <T extends class_1860<?>> class_1865<T> register(String id, class_1865<T> serializer) {
        return class_2378.method_10230(class_7923.field_41189, new class_2960(id), serializer);
    }
}
