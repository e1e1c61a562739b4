// Stand-in for Architectury's EventFactory (dev.architectury.event.EventFactory): events whose invoker is built from the listener list.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactory {
    /** {@code function} turns the live listener list into the invoker. */
    public static <T> Event<T> of(Function<List<T>, T> function) {
        // Nothing ever adds to this list, unlike Architectury's register.
        List<T> listeners = new CopyOnWriteArrayList<>();
        T invoker = function.apply(listeners);
        return new Event<>() {
            @Override public T invoker() { return invoker; }
        };
    }
}
