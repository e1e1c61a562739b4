// Stand-in for REI's EntryStack (me.shedaniel.rei.api.common.entry.EntryStack): a typed value REI lists.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.common.entry.type.EntryType;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import net.minecraft.class_1799;

public final class EntryStack<T> {
    private static final EntryStack<Object> EMPTY = new EntryStack<>(EntryType.EMPTY, new Object());
    private final EntryType<T> type;
    private final T value;

    private EntryStack(EntryType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public static <T> EntryStack<T> of(EntryType<T> type, T value) { return new EntryStack<>(type, value); }

    @SuppressWarnings("unchecked")
    public static <T> EntryStack<T> empty() { return (EntryStack<T>) EMPTY; }

    public EntryType<T> getType() { return type; }

    public T getValue() { return value; }

    public boolean isEmpty() {
        return type == EntryType.EMPTY || value instanceof class_1799 stack && stack.method_7960();
    }

    /** The item stack this entry gives when cheated in; empty for entries that are not items. */
    @SuppressWarnings("unchecked")
    public EntryStack<class_1799> cheatsAs() {
        return type == VanillaEntryTypes.ITEM ? (EntryStack<class_1799>) this : empty();
    }

    @Override
    public String toString() { return type + ":" + value; }
}
