/*
 * Appends two reload listeners to the list getContents returns: an item-policy listener built on
 * the shadowed field_25337, and an item-affix-restriction listener. Both come after the listeners
 * already in the list.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.affix.ItemAffixRestrictionReloadListener;
import dev.cydaro.rebalance.itempolicy.ItemPolicyReloadListener;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1863;
import net.minecraft.class_3302;
import net.minecraft.class_5350;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5350.class)
abstract class DataPackContentsMixin {
    @Shadow
    @Final
    private class_1863 field_25337;

    @Inject(method = "getContents", at = @At("RETURN"), cancellable = true)
    private void cydaroRebalance$appendItemPolicyReload(CallbackInfoReturnable<List<class_3302>> callback) {
        // The returned list is copied into an ArrayList before adding, since the original may not
        // accept changes.
        final List<class_3302> contents = new ArrayList<>(callback.getReturnValue());
        contents.add(new ItemPolicyReloadListener(field_25337));
        contents.add(new ItemAffixRestrictionReloadListener());
        // List.copyOf gives back an unmodifiable list and throws if any element is null.
        callback.setReturnValue(List.copyOf(contents));
    }
}
