// Stand-in for Minecraft's Ingredient (net.minecraft.recipe.Ingredient): matches stacks by item.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public final class class_1856 implements Predicate<class_1799> {
    /** EMPTY */
    public static final class_1856 field_9017 = new class_1856(new class_1799[0]);

    private final class_1799[] stacks;

    private class_1856(class_1799[] stacks) {
        this.stacks = stacks;
    }

    /** ofStacks */
    public static class_1856 method_8101(class_1799... stacks) {
        return new class_1856(Arrays.stream(stacks).filter(stack -> !stack.method_7960()).map(class_1799::method_7972).toArray(class_1799[]::new));
    }

    /** getMatchingStacks */
    public class_1799[] method_8105() {
        return stacks.clone();
    }

    /** isEmpty */
    public boolean method_8103() {
        return stacks.length == 0;
    }

    /** test: any listed stack of the same item. */
    @Override
    public boolean test(class_1799 stack) {
        if (stack == null) {
            return false;
        }
        for (class_1799 candidate : stacks) {
            if (candidate.method_31574(stack.method_7909())) {
                return true;
            }
        }
        return stack.method_7960() && stacks.length == 0;
    }

    /** method_8093 = test */
    public boolean method_8093(class_1799 stack) {
        return test(stack);
    }

    /** fromJson: {"item": id}, {"tag": id} (items in the loaded item tag) or an array of those. */
    public static class_1856 method_8102(JsonElement json) {
        List<class_1799> stacks = new ArrayList<>();
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(entry -> addEntry(entry, stacks));
        } else {
            addEntry(json, stacks);
        }
        return new class_1856(stacks.toArray(class_1799[]::new));
    }

    private static void addEntry(JsonElement element, List<class_1799> out) {
        if (!element.isJsonObject()) {
            throw new JsonSyntaxException("An ingredient is an object or a list of objects, not " + element);
        }
        JsonObject json = element.getAsJsonObject();
        // An entry with both item and tag is read as an item here, where Minecraft throws; an air
        // item is also accepted here, while Minecraft rejects an empty ingredient.
        if (json.has("item")) {
            out.add(new class_1799(itemFromJson(json.get("item").getAsString())));
        } else if (json.has("tag")) {
            class_3505.itemsIn(new class_2960(json.get("tag").getAsString()))
                    .forEach(id -> class_7923.field_41178.method_17966(id).ifPresent(item -> out.add(new class_1799(item))));
        } else {
            throw new JsonSyntaxException("Ingredient " + json + " names no item and no tag");
        }
    }

    static class_1792 itemFromJson(String id) {
        return class_7923.field_41178.method_17966(new class_2960(id)).orElseThrow(() -> new JsonSyntaxException("No item " + id + " is registered"));
    }
}
