// Stand-in for REI's VanillaEntryTypes (me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes).
package me.shedaniel.rei.api.common.entry.type;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

public final class VanillaEntryTypes {
    public static final EntryType<class_1799> ITEM = new EntryType<>(new class_2960("item"));
}
