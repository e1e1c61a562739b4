// Stand-in for REI's DisplayCategory (me.shedaniel.rei.api.client.registry.display.DisplayCategory): only its identifier.
package me.shedaniel.rei.api.client.registry.display;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

public interface DisplayCategory<T extends Display> {
    CategoryIdentifier<? extends T> getCategoryIdentifier();
}
