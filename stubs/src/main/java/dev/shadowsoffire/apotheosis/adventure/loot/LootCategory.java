// Stand-in for Zenith's LootCategory (dev.shadowsoffire.apotheosis.adventure.loot.LootCategory): the kind of gear an item is, judged by its item id.
package dev.shadowsoffire.apotheosis.adventure.loot;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public record LootCategory(String name, List<String> idSuffixes) {
    public static final LootCategory NONE = new LootCategory("none", List.of());
    public static final List<LootCategory> VALUES = List.of(
        new LootCategory("sword", List.of("_sword")),
        new LootCategory("heavy_weapon", List.of("_axe")),
        new LootCategory("breaker", List.of("_pickaxe", "_shovel", "_hoe")),
        new LootCategory("bow", List.of(":bow")),
        new LootCategory("crossbow", List.of(":crossbow")),
        new LootCategory("trident", List.of(":trident")),
        new LootCategory("shield", List.of(":shield")),
        new LootCategory("helmet", List.of("_helmet")),
        new LootCategory("chestplate", List.of("_chestplate")),
        new LootCategory("leggings", List.of("_leggings")),
        new LootCategory("boots", List.of("_boots")));

    /**
     * This stub judges the category only by a suffix of the item id, unlike Zenith, which tests
     * the item itself, so an item whose id lacks a listed suffix gets NONE.
     */
    public static LootCategory forItem(class_1799 stack) {
        if (stack.method_7960()) return NONE;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        String text = String.valueOf(id);
        for (LootCategory category : VALUES) {
            if (category.idSuffixes.stream().anyMatch(text::endsWith)) return category;
        }
        return NONE;
    }

    public boolean isNone() { return this == NONE; }
}
