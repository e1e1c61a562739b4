// Stand-in for Architectury's EventResult (dev.architectury.event.EventResult): pass, or stop with true/false/default.
package dev.architectury.event;

/**
 * Only pass() and interruptFalse() exist here; Architectury's EventResult also offers
 * interruptTrue(), interruptDefault() and interrupt(Boolean).
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);
    private final boolean interrupt;
    private final Boolean value;

    private EventResult(boolean interrupt, Boolean value) {
        this.interrupt = interrupt;
        this.value = value;
    }

    public static EventResult pass() { return PASS; }
    public static EventResult interruptFalse() { return FALSE; }

    public boolean interruptsFurtherEvaluation() { return interrupt; }
    public boolean isTrue() { return Boolean.TRUE.equals(value); }
    public boolean isFalse() { return Boolean.FALSE.equals(value); }
}
