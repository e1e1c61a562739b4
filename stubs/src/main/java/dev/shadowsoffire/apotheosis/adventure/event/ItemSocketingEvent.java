// Stand-in for Zenith's ItemSocketingEvent (dev.shadowsoffire.apotheosis.adventure.event.ItemSocketingEvent): events around putting a gem into an item.
package dev.shadowsoffire.apotheosis.adventure.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1799;

public abstract class ItemSocketingEvent {
    protected final class_1799 inputStack;
    protected final class_1799 inputGem;

    protected ItemSocketingEvent(class_1799 inputStack, class_1799 inputGem) {
        this.inputStack = inputStack;
        this.inputGem = inputGem;
    }

    /** The item receiving the gem. */
    public class_1799 getInputStack() { return inputStack; }

    public class_1799 getInputGem() { return inputGem; }

    /** Asked before socketing; the first listener answering other than DEFAULT decides, FALSE vetoes. */
    public static class CanSocket extends ItemSocketingEvent {
        public static final Event<Listener> CAN_SOCKET = EventFactory.createArrayBacked(Listener.class, listeners -> event -> {
            for (Listener listener : listeners) {
                TriState result = listener.canSocket(event);
                if (result != TriState.DEFAULT) return result;
            }
            return TriState.DEFAULT;
        });

        public CanSocket(class_1799 inputStack, class_1799 inputGem) { super(inputStack, inputGem); }

        @FunctionalInterface
        public interface Listener {
            TriState canSocket(CanSocket event);
        }
    }
}
