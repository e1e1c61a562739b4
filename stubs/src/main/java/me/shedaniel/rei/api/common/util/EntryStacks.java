// Stand-in for REI's EntryStacks (me.shedaniel.rei.api.common.util.EntryStacks).
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import net.minecraft.class_1799;

public final class EntryStacks {
    public static EntryStack<class_1799> of(class_1799 stack) { return EntryStack.of(VanillaEntryTypes.ITEM, stack); }
}
