/*
 * Returns the registry id of the block behind the item focused in REI's entry list overlay. It
 * returns empty when the overlay is hidden or absent, nothing is focused, or the focused value is
 * not a block item stack.
 */
package dev.cydaro.rebalance.client.rei;

import java.util.Optional;

import me.shedaniel.rei.api.client.REIRuntime;
import me.shedaniel.rei.api.client.overlay.ScreenOverlay;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class MonocleReiSelection {
    private MonocleReiSelection() {
    }

    public static Optional<class_2960> focusedBlock() {
        try {
            if (!REIRuntime.getInstance().isOverlayVisible()) {
                return Optional.empty();
            }
            Optional<ScreenOverlay> overlay = REIRuntime.getInstance().getOverlay();
            if (overlay.isEmpty()) {
                return Optional.empty();
            }
            EntryStack<?> focused = overlay.get().getEntryList().getFocusedStack();
            if (focused.isEmpty()) {
                return Optional.empty();
            }

            // Reads the cheat form of the entry, so only entries that resolve to an item stack can
            // yield a block.
            Object value = focused.cheatsAs().getValue();
            if (value instanceof class_1799 stack && stack.method_7909() instanceof class_1747 blockItem) {
                return Optional.of(class_7923.field_41175.method_10221(blockItem.method_7711()));
            }
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
        return Optional.empty();
    }
}
