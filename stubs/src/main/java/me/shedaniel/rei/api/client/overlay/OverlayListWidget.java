// Stand-in for REI's OverlayListWidget (me.shedaniel.rei.api.client.overlay.OverlayListWidget): the entry under the cursor.
package me.shedaniel.rei.api.client.overlay;

import me.shedaniel.rei.api.common.entry.EntryStack;

public class OverlayListWidget {
    /**
     * Never set here, so this stub always reports an empty stack, unlike REI, which returns the
     * entry under the cursor.
     */
    private EntryStack<?> focused = EntryStack.empty();

    /** The entry under the mouse, or an empty stack. */
    public EntryStack<?> getFocusedStack() { return focused; }
}
