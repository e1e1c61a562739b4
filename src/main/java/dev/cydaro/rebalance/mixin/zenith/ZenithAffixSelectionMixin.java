/*
 * Filters the affix pool that Zenith's loot controller offers for an item. The list the original
 * method computed is passed through ItemAffixRestrictionRuntime together with the stack, rarity,
 * loaded affixes and affix type. Whatever that runtime returns becomes the method's result, so
 * later affix rolls draw only from the filtered pool.
 */
package dev.cydaro.rebalance.mixin.zenith;

import dev.cydaro.rebalance.affix.ItemAffixRestrictionRuntime;
import dev.shadowsoffire.apotheosis.adventure.affix.Affix;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixType;
import dev.shadowsoffire.apotheosis.adventure.loot.LootController;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LootController.class, remap = false)
abstract class ZenithAffixSelectionMixin {
    /**
     * Runs at RETURN so the original pool is already built. The injection receives every argument
     * of the original call, so the filter can judge by stack, rarity and type together.
     */
    @Inject(method = "getAvailableAffixes", at = @At("RETURN"), cancellable = true)
    private static void cydaroRebalance$restrictFutureAffixPool(final class_1799 stack, final LootRarity rarity,
                                                                   final Set<DynamicHolder<? extends Affix>> loadedAffixes,
                                                                   final AffixType type,
                                                                   final CallbackInfoReturnable<List<DynamicHolder<? extends Affix>>> callback) {
        // The original list is read from the callback before being replaced, so the runtime
        // filters the existing pool instead of building a new one.
        callback.setReturnValue(ItemAffixRestrictionRuntime.filterAvailableAffixes(stack, rarity, loadedAffixes, type,
                callback.getReturnValue()));
    }
}
