// Stand-in for Minecraft's LootTable (net.minecraft.loot.LootTable): pools rolling weighted items; other entry types, functions and conditions are left out.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_52 {
    /** EMPTY: what an unknown table id gives. */
    public static final class_52 field_948 = new class_52(List.of());

    private record Entry(class_1792 item, int weight) { }

    private record Pool(int rolls, List<Entry> entries) { }

    private final List<Pool> pools;

    private class_52(List<Pool> pools) {
        this.pools = pools;
    }

    /** A table file: pools with a number of {@code rolls} and their {@code minecraft:item} entries (name, weight 1 unless given). */
    static class_52 read(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement poolJson : json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()) {
            JsonObject pool = poolJson.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entryJson : pool.getAsJsonArray("entries")) {
                JsonObject entry = entryJson.getAsJsonObject();
                if (!"minecraft:item".equals(entry.get("type").getAsString())) continue;
                class_2960 id = new class_2960(entry.get("name").getAsString());
                class_1792 item = class_7923.field_41178.method_17966(id).orElseThrow(() -> new JsonParseException("Unknown item " + id));
                entries.add(new Entry(item, entry.has("weight") ? entry.get("weight").getAsInt() : 1));
            }
            // Rolls must be a plain integer here, while Minecraft also takes number providers such
            // as a uniform range.
            pools.add(new Pool(pool.get("rolls").getAsInt(), entries));
        }
        return new class_52(List.copyOf(pools));
    }

    /** supplyInventory: rolls the table and puts each stack in a random empty slot (the game passes world and seed as a parameter set). */
    public void method_329(class_1263 inventory, class_3218 world, long seed) {
        class_47 context = new class_47(world, seed == 0L ? class_5819.method_43047() : class_5819.method_43049(seed));
        List<Integer> emptySlots = new ArrayList<>();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (inventory.method_5438(slot).method_7960()) emptySlots.add(slot);
        }
        for (class_1799 stack : method_319(context)) {
            if (emptySlots.isEmpty()) break;
            // Stacks are not split across slots here, while Minecraft's table spreads them out.
            inventory.method_5447(emptySlots.remove(context.method_294().method_43048(emptySlots.size())), stack);
        }
    }

    /** generateLoot: the rolled stacks as a list. */
    public List<class_1799> method_319(class_47 context) {
        List<class_1799> stacks = new ArrayList<>();
        method_320(context, stacks::add);
        return stacks;
    }

    /** generateLoot: each pool picks its rolls from its entries by weight, handing on one stack per pick. */
    public void method_320(class_47 context, Consumer<class_1799> lootConsumer) {
        for (Pool pool : pools) {
            int totalWeight = pool.entries().stream().mapToInt(Entry::weight).sum();
            for (int roll = 0; roll < pool.rolls() && totalWeight > 0; roll++) {
                int pick = context.method_294().method_43048(totalWeight);
                for (Entry entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        lootConsumer.accept(new class_1799(entry.item()));
                        break;
                    }
                }
            }
        }
    }
}
