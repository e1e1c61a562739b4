// Stand-in for Zenith's REI plugin: one gem-cutting display for each gem and each rarity step it can be cut through.
package dev.shadowsoffire.apotheosis.adventure.compat;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;

public class AdventureREIPlugin implements REIClientPlugin {
    @Override
    public void registerDisplays(DisplayRegistry registry) {
        for (Gem gem : GemRegistry.INSTANCE.getValues()) {
            LootRarity rarity = gem.getMinRarity();
            LootRarity max = gem.getMaxRarity();
            while (rarity != null && max != null && rarity.ordinal() < max.ordinal()) {
                LootRarity next = RarityRegistry.next(rarity).orElse(null);
                if (next == null) break;
                registry.add(new GemCuttingDisplay(GemRegistry.createGemStack(gem, rarity), GemRegistry.createGemStack(gem, next)));
                rarity = next;
            }
        }
    }
}
