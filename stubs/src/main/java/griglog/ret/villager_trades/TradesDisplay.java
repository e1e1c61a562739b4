// Stand-in for Roughly Enough Trades' TradesDisplay (griglog.ret.villager_trades.TradesDisplay): one villager trade in REI.
package griglog.ret.villager_trades;

import java.util.List;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;

public class TradesDisplay implements Display {
    public static final CategoryIdentifier<TradesDisplay> CATEGORY = CategoryIdentifier.of("roughlyenoughtrades", "villager_trades");
    private final String profNameKey;
    private final List<EntryIngredient> inputs;
    private final List<EntryIngredient> outputs;

    /** {@code profNameKey}: the profession's translation key, e.g. entity.minecraft.villager.librarian. */
    public TradesDisplay(String profNameKey, List<EntryIngredient> inputs, List<EntryIngredient> outputs) {
        this.profNameKey = profNameKey;
        this.inputs = List.copyOf(inputs);
        this.outputs = List.copyOf(outputs);
    }

    public String getProfNameKey() { return profNameKey; }

    @Override
    public List<EntryIngredient> getInputEntries() { return inputs; }

    @Override
    public List<EntryIngredient> getOutputEntries() { return outputs; }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() { return CATEGORY; }
}
