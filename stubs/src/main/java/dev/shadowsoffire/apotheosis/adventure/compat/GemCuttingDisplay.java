// Stand-in for Zenith's GemCuttingDisplay (dev.shadowsoffire.apotheosis.adventure.compat.GemCuttingDisplay): a gem cut to the next rarity, in REI.
package dev.shadowsoffire.apotheosis.adventure.compat;

import java.util.List;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import net.minecraft.class_1799;

public class GemCuttingDisplay implements Display {
    public static final CategoryIdentifier<GemCuttingDisplay> CATEGORY = CategoryIdentifier.of("zenith", "gem_cutting");
    private final class_1799 gem;
    private final class_1799 result;

    /** Two equal {@code gem}s are cut into {@code result}. */
    public GemCuttingDisplay(class_1799 gem, class_1799 result) {
        this.gem = gem;
        this.result = result;
    }

    @Override
    public List<EntryIngredient> getInputEntries() { return List.of(EntryIngredients.of(gem), EntryIngredients.of(gem)); }

    @Override
    public List<EntryIngredient> getOutputEntries() { return List.of(EntryIngredients.of(result)); }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() { return CATEGORY; }
}
