/*
 * Re-applies the item-policy hiding to REI's entry registry, using the same predicate the plugin
 * uses at registration.
 */
package dev.cydaro.rebalance.client.rei;

import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)
public final class ReiPolicyRefresh {
    private ReiPolicyRefresh() {
    }

    public static void refresh() {
        // Only removes entries, so items the policy no longer hides are not restored here.
        EntryRegistry.getInstance().removeEntryIf(ReiPolicyRefresh::shouldHide);
    }

    static boolean shouldHide(EntryStack<?> entry) {
        // Non-item entry types are never hidden.
        if (!entry.getType().equals(VanillaEntryTypes.ITEM)) {
            return false;
        }

        Object value = entry.getValue();
        return value instanceof class_1799 stack && ItemPolicyRuntime.shouldHideReiClient(stack);
    }
}
