// Stand-in for REI's CategoryIdentifier (me.shedaniel.rei.api.common.category.CategoryIdentifier).
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.class_2960;

public final class CategoryIdentifier<T extends Display> {
    private final class_2960 id;

    private CategoryIdentifier(class_2960 id) { this.id = id; }

    public static <T extends Display> CategoryIdentifier<T> of(class_2960 id) { return new CategoryIdentifier<>(id); }

    public static <T extends Display> CategoryIdentifier<T> of(String namespace, String path) { return of(new class_2960(namespace, path)); }

    @Override
    public boolean equals(Object other) { return other instanceof CategoryIdentifier<?> that && id.equals(that.id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id.toString(); }
}
