/*
 * Generates a setter for the packet's stack field. @Mutable lets that setter write a field
 * declared final.
 */
package dev.cydaro.rebalance.mixin;

import net.minecraft.class_1799;
import net.minecraft.class_2873;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2873.class)
public interface CreativeInventoryActionPacketAccessor {
    @Mutable
    @Accessor("stack")
    void cydaroRebalance$setStack(class_1799 stack);
}
