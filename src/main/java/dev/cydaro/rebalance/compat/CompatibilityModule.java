/*
 * Contract for a compatibility module: a mod id, plus a startup hook that does nothing by default.
 */
package dev.cydaro.rebalance.compat;

public interface CompatibilityModule {
    String modId();

    default void initialize() {}
}
