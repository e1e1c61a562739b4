/*
 * Generates a getter for the merchant field of class_1728, so code outside that class can read it.
 */
package dev.cydaro.rebalance.mixin;

import net.minecraft.class_1728;
import net.minecraft.class_1915;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1728.class)
public interface MerchantScreenHandlerAccessor {
    @Accessor("merchant")
    class_1915 cydaroRebalance$getMerchant();
}
