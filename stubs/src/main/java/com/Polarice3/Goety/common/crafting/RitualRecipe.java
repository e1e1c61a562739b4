// Stand-in for Goety's RitualRecipe (com.Polarice3.Goety.common.crafting.RitualRecipe): a Dark Altar recipe of type goety:ritual.
package com.Polarice3.Goety.common.crafting;

import com.Polarice3.Goety.common.ritual.ModRitualFactory;
import com.Polarice3.Goety.common.ritual.ModRituals;
import com.Polarice3.Goety.common.ritual.Ritual;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class RitualRecipe implements class_1860<class_1263> {
    /** Reads {ritual_type, activation_item, ingredients[], result{item,count}, craftType, soulCost, duration}. */
    public static final class_1865<RitualRecipe> SERIALIZER = (id, json) -> {
        class_2371<class_1856> ingredients = class_2371.method_10211();
        for (JsonElement element : json.getAsJsonArray("ingredients")) ingredients.add(class_1856.method_8102(element));
        JsonObject result = json.getAsJsonObject("result");
        class_1799 output = new class_1799(class_7923.field_41178.method_10223(new class_2960(result.get("item").getAsString())),
            result.has("count") ? result.get("count").getAsInt() : 1);
        return new RitualRecipe(id, new class_2960(json.get("ritual_type").getAsString()),
            class_1856.method_8102(json.get("activation_item")), ingredients, output,
            json.has("craftType") ? json.get("craftType").getAsString() : "magic",
            json.has("soulCost") ? json.get("soulCost").getAsInt() : 0,
            json.has("duration") ? json.get("duration").getAsInt() : 0);
    };

    private final class_2960 id;
    private final class_2960 ritualType;
    private final class_1856 activationItem;
    private final class_2371<class_1856> ingredients;
    private final class_1799 result;
    private final String craftType;
    private final int soulCost;
    private final int duration;

    public RitualRecipe(class_2960 id, class_2960 ritualType, class_1856 activationItem, class_2371<class_1856> ingredients,
            class_1799 result, String craftType, int soulCost, int duration) {
        this.id = id;
        this.ritualType = ritualType;
        this.activationItem = activationItem;
        this.ingredients = ingredients;
        this.result = result;
        this.craftType = craftType;
        this.soulCost = soulCost;
        this.duration = duration;
    }

    /** A new ritual of this recipe's ritual type, or null if that type is not registered. */
    public Ritual getRitual() {
        ModRitualFactory factory = ModRituals.REGISTRY.method_10223(ritualType);
        return factory == null ? null : factory.create(this);
    }

    public class_2960 getRitualType() { return ritualType; }

    public class_1856 getActivationItem() { return activationItem; }

    public class_1799 getResultItem() { return result.method_7972(); }

    public String getCraftType() { return craftType; }

    public int getSoulCost() { return soulCost; }

    public int getDuration() { return duration; }

    @Override
    public class_2960 method_8114() { return id; }

    @Override
    public class_2371<class_1856> method_8117() { return ingredients; }
}
