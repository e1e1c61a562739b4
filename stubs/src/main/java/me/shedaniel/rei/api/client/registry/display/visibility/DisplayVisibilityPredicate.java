// Stand-in for REI's DisplayVisibilityPredicate (me.shedaniel.rei.api.client.registry.display.visibility).
package me.shedaniel.rei.api.client.registry.display.visibility;

import dev.architectury.event.EventResult;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.display.Display;

/**
 * This stub has no getPriority, unlike REI's interface, which uses it to order predicates.
 */
@FunctionalInterface
public interface DisplayVisibilityPredicate {
    EventResult handleDisplay(DisplayCategory<?> category, Display display);
}
