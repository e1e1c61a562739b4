/*
 * Reports one reload attempt: whether it was accepted, the snapshot active afterwards, how many
 * resources were tried, and an immutable copy of the errors.
 */
package dev.cydaro.rebalance.affix;

import java.util.List;

public record ItemAffixRestrictionReloadResult(
        boolean accepted,
        ItemAffixRestrictionSnapshot activeSnapshot,
        int attemptedResources,
        List<String> errors) {
    public ItemAffixRestrictionReloadResult {
        errors = List.copyOf(errors);
    }
}
