// Stand-in for REI's DisplayRegistry (me.shedaniel.rei.api.client.registry.display.DisplayRegistry): displays, fillers, visibility.
package me.shedaniel.rei.api.client.registry.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import dev.architectury.event.EventResult;
import me.shedaniel.rei.api.client.registry.display.visibility.DisplayVisibilityPredicate;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

/**
 * A final singleton class in this stub, where REI declares DisplayRegistry an interface whose
 * getInstance hands back the registry held by the plugin manager.
 */
public final class DisplayRegistry {
    private static final DisplayRegistry INSTANCE = new DisplayRegistry();
    private final Map<CategoryIdentifier<?>, List<Display>> displays = new LinkedHashMap<>();
    private final List<DisplayVisibilityPredicate> predicates = new ArrayList<>();
    private final List<Filler<?>> fillers = new ArrayList<>();

    private record Filler<T>(Class<T> type, Function<T, ? extends Display> filler) {
        Display fill(Object value) { return type.isInstance(value) ? filler.apply(type.cast(value)) : null; }
    }

    private DisplayRegistry() {}

    public static DisplayRegistry getInstance() { return INSTANCE; }

    public synchronized void add(Display display) {
        displays.computeIfAbsent(display.getCategoryIdentifier(), id -> new ArrayList<>()).add(display);
    }

    public synchronized void registerVisibilityPredicate(DisplayVisibilityPredicate predicate) { predicates.add(predicate); }

    /** Turns every value of {@code type} that reaches {@link #tryFillDisplay} into a display. */
    public synchronized <T, D extends Display> void registerFiller(Class<T> type, Function<T, D> filler) {
        fillers.add(new Filler<>(type, filler));
    }

    /** The displays the fillers make of {@code value}. */
    public synchronized List<Display> tryFillDisplay(Object value) {
        List<Display> made = new ArrayList<>();
        for (Filler<?> filler : fillers) {
            Display display = filler.fill(value);
            if (display != null) made.add(display);
        }
        return made;
    }

    /** The first predicate that does not pass decides; a display nothing decides on is visible. */
    public synchronized boolean isDisplayVisible(Display display) {
        // Predicates get only a lambda that carries the display's identifier, where REI hands them
        // the category registered for that identifier.
        DisplayCategory<Display> category = display::getCategoryIdentifier;
        for (DisplayVisibilityPredicate predicate : predicates) {
            EventResult result = predicate.handleDisplay(category, display);
            if (result.interruptsFurtherEvaluation()) return !result.isFalse();
        }
        return true;
    }

    public synchronized Map<CategoryIdentifier<?>, List<Display>> getAll() {
        Map<CategoryIdentifier<?>, List<Display>> copy = new LinkedHashMap<>();
        displays.forEach((id, list) -> copy.put(id, List.copyOf(list)));
        return copy;
    }

    public synchronized int displaySize() {
        return displays.values().stream().mapToInt(List::size).sum();
    }

    /** Host side: emptied at the start of a plugin reload. */
    public synchronized void clear() {
        displays.clear();
        predicates.clear();
        fillers.clear();
    }
}
