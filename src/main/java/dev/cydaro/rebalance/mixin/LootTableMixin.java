package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;

import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_52;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Checks every stack a loot table generates (chest loot, mob drops) as generated loot, so an item
 * policy's loot action applies.
 */
@Mixin(class_52.class)
abstract class LootTableMixin {
    /**
     * Replaces the consumer argument on entry, so every stack the table produces goes through the
     * wrapper before it reaches the caller's consumer.
     */
    @ModifyVariable(
        method = "generateLoot(Lnet/minecraft/loot/context/LootContext;Ljava/util/function/Consumer;)V",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Consumer<class_1799> cydaroRebalance$validateGeneratedLoot(Consumer<class_1799> lootConsumer) {
        // Loot tables only roll on the server; with every legality feature off the consumer is kept.
        if (!StackLegalityRuntime.shouldInterceptGeneratedLoot()) {
            return lootConsumer;
        }
        return stack -> {
            // The stack handed on is the one enforce returns, which may differ from the rolled
            // stack.
            final class_1799 checked = StackLegalityRuntime.enforce(stack, AcquisitionPath.LOOT_GENERATION).stack();
            // A blocked stack is not handed on at all.
            if (!checked.method_7960()) {
                lootConsumer.accept(checked);
            }
        };
    }
}
