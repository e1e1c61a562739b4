// Stand-in for REI's EntryRegistry (me.shedaniel.rei.api.client.registry.entry.EntryRegistry): the entries REI lists.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import me.shedaniel.rei.api.common.entry.EntryStack;

public final class EntryRegistry {
    private static final EntryRegistry INSTANCE = new EntryRegistry();
    private final List<EntryStack<?>> entries = new ArrayList<>();

    private EntryRegistry() {}

    public static EntryRegistry getInstance() { return INSTANCE; }

    public synchronized void addEntry(EntryStack<?> stack) { entries.add(stack); }

    /** True when some entry was removed. */
    public synchronized boolean removeEntryIf(Predicate<EntryStack<?>> predicate) { return entries.removeIf(predicate); }

    public synchronized Stream<EntryStack<?>> getEntryStacks() { return List.copyOf(entries).stream(); }

    public synchronized int size() { return entries.size(); }

    /** Host side: emptied at the start of a plugin reload. */
    public synchronized void clear() { entries.clear(); }
}
