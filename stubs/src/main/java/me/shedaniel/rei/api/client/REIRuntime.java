// Stand-in for REI's REIRuntime (me.shedaniel.rei.api.client.REIRuntime): the overlay shown beside container screens.
package me.shedaniel.rei.api.client;

import java.util.Optional;

import me.shedaniel.rei.api.client.overlay.ScreenOverlay;
import net.minecraft.class_310;
import net.minecraft.class_465;

public final class REIRuntime {
    private static final REIRuntime INSTANCE = new REIRuntime();
    private final ScreenOverlay overlay = new ScreenOverlay();
    private boolean overlayEnabled = true;

    private REIRuntime() {}

    public static REIRuntime getInstance() { return INSTANCE; }

    /** The overlay is shown over container screens while it is switched on. */
    public boolean isOverlayVisible() {
        return overlayEnabled && class_310.method_1551().field_1755 instanceof class_465<?>;
    }

    public Optional<ScreenOverlay> getOverlay() {
        return isOverlayVisible() ? Optional.of(overlay) : Optional.empty();
    }
}
