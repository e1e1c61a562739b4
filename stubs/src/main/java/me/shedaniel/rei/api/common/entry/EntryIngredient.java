// Stand-in for REI's EntryIngredient (me.shedaniel.rei.api.common.entry.EntryIngredient): the stacks one slot may show.
package me.shedaniel.rei.api.common.entry;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/**
 * A final list class in this stub, where REI declares EntryIngredient an interface extending List.
 */
public final class EntryIngredient extends AbstractList<EntryStack<?>> {
    private final List<EntryStack<?>> stacks;

    private EntryIngredient(List<EntryStack<?>> stacks) { this.stacks = stacks; }

    public static EntryIngredient of(EntryStack<?>... stacks) { return new EntryIngredient(List.of(stacks)); }

    public static EntryIngredient of(Collection<? extends EntryStack<?>> stacks) { return new EntryIngredient(List.copyOf(stacks)); }

    @Override
    public EntryStack<?> get(int index) { return stacks.get(index); }

    @Override
    public int size() { return stacks.size(); }
}
