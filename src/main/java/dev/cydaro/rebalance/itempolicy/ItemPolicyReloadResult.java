package dev.cydaro.rebalance.itempolicy;

import java.util.List;

/** The outcome of one item-policy reload; a rejected reload reports the snapshot that stayed active. */
public record ItemPolicyReloadResult(
        boolean accepted,
        ItemPolicySnapshot activeSnapshot,
        int attemptedResources,
        List<String> errors) {
    public ItemPolicyReloadResult {
        // Copied, so the caller may change its own list afterwards; a null element throws.
        errors = List.copyOf(errors);
    }
}
