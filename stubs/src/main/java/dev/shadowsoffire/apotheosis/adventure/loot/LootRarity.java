// Stand-in for Zenith's LootRarity (dev.shadowsoffire.apotheosis.adventure.loot.LootRarity): a quality step with its ordinal.
package dev.shadowsoffire.apotheosis.adventure.loot;

public final class LootRarity {
    private final int ordinal;

    public LootRarity(int ordinal) { this.ordinal = ordinal; }

    /** Position in the quality ladder; higher is better. */
    public int ordinal() { return ordinal; }
}
