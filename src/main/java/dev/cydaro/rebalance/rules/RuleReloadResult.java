package dev.cydaro.rebalance.rules;

import java.util.List;

/** The outcome of one rule reload; a rejected reload reports the snapshot that stayed active. */
public record RuleReloadResult(
        boolean accepted,
        RuleSnapshot activeSnapshot,
        int attemptedResources,
        List<String> errors) {
    public RuleReloadResult {
        errors = List.copyOf(errors);
    }
}
