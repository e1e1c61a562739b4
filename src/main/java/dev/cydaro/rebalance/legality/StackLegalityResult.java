/*
 * Pairs the stack left after the legality checks with one outcome; changed is true for every
 * outcome except UNCHANGED, including removal.
 */
package dev.cydaro.rebalance.legality;

import net.minecraft.class_1799;

public record StackLegalityResult(class_1799 stack, Outcome outcome) {
    public boolean changed() {
        return outcome != Outcome.UNCHANGED;
    }

    public enum Outcome {
        UNCHANGED,
        NORMALIZED_ZENITH_GEAR,
        DOWNGRADED_GEM_QUALITY,
        REPLACED_BY_ITEM_POLICY,
        REMOVED_BY_ITEM_POLICY
    }
}
