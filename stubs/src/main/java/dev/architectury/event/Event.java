// Stand-in for Architectury's Event (dev.architectury.event.Event).
package dev.architectury.event;

public interface Event<T> {
    T invoker();
}
