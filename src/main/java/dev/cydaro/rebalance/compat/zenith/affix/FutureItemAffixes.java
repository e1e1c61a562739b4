package dev.cydaro.rebalance.compat.zenith.affix;

/**
 * Holds the hook for item affix codecs; it currently registers nothing.
 */
final class FutureItemAffixes {
    private FutureItemAffixes() {}

    static void registerCodecs(ZenithCustomItemAffixRegistry.Registrar registrar) {
        // No custom item affix codecs are registered.
    }
}
