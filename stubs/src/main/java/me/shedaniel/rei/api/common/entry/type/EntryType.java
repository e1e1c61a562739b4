// Stand-in for REI's EntryType (me.shedaniel.rei.api.common.entry.type.EntryType): the kind of an entry.
package me.shedaniel.rei.api.common.entry.type;

import net.minecraft.class_2960;

public final class EntryType<T> {
    /** BuiltinEntryTypes.EMPTY */
    public static final EntryType<Object> EMPTY = new EntryType<>(new class_2960("roughlyenoughitems", "empty"));
    private final class_2960 id;

    public EntryType(class_2960 id) { this.id = id; }

    @Override
    public String toString() { return id.toString(); }
}
