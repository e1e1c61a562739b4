// Stand-in for Minecraft's Recipe (net.minecraft.recipe.Recipe).
package net.minecraft;

public interface class_1860<C extends class_1263> {
    /** getId */
    class_2960 method_8114();

    /** getIngredients */
    default class_2371<class_1856> method_8117() {
        return class_2371.method_10211();
    }
}
