// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event).
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    /** The listener that calls every registered listener in order; rebuilt on each register. */
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    /**
     * Listeners have no phases here, unlike Fabric's Event, which can also register by phase.
     */
    public abstract void register(T listener);
}
