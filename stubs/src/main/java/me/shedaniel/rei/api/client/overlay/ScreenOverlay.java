// Stand-in for REI's ScreenOverlay (me.shedaniel.rei.api.client.overlay.ScreenOverlay): holds the entry list.
package me.shedaniel.rei.api.client.overlay;

public class ScreenOverlay {
    private final OverlayListWidget entryList = new OverlayListWidget();

    public OverlayListWidget getEntryList() { return entryList; }
}
