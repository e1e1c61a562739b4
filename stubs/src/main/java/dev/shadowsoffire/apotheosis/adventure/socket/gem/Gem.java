// Stand-in for Zenith's Gem (dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem): a gem type with the rarity range it exists in.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;

import net.minecraft.class_2960;

public final class Gem {
    private final class_2960 minRarity;
    private final class_2960 maxRarity;

    public Gem(class_2960 minRarity, class_2960 maxRarity) {
        this.minRarity = minRarity;
        this.maxRarity = maxRarity;
    }

    public class_2960 getId() { return GemRegistry.INSTANCE.getKey(this); }

    public LootRarity getMinRarity() { return RarityRegistry.INSTANCE.getValue(minRarity); }

    public LootRarity getMaxRarity() { return RarityRegistry.INSTANCE.getValue(maxRarity); }
}
