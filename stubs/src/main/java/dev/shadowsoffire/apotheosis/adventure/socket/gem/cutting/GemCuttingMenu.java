// Stand-in for Zenith's GemCuttingMenu (dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting.GemCuttingMenu): combines two equal gems into one of the next rarity.
package dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting;

import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

public class GemCuttingMenu extends class_1703 {
    public final class_1277 inventory = new class_1277(2);

    public GemCuttingMenu(int syncId) {
        super(syncId);
        method_7621(new class_1735(inventory, 0, 53, 35));
        method_7621(new class_1735(inventory, 1, 107, 35));
    }

    /** canUse */
    @Override
    public boolean method_7597(class_1657 player) { return player.method_5805(); }

    /** onButtonClick: button 0 cuts the gem in slot 1 into the one in slot 0, raising its rarity one step. */
    public boolean method_7604(class_1657 player, int id) {
        // Only two matching gems are needed in this stub; Zenith's cutting table also consumes gem
        // dust and rarity materials.
        class_1799 main = inventory.method_5438(0);
        class_1799 other = inventory.method_5438(1);
        DynamicHolder<Gem> gem = GemItem.getGem(main);
        DynamicHolder<LootRarity> rarity = AffixHelper.getRarity(main);
        if (id != 0 || !gem.isBound() || !rarity.isBound() || GemItem.getGem(other) != gem || AffixHelper.getRarity(other) != rarity) return false;
        LootRarity next = RarityRegistry.next(rarity.get()).orElse(null);
        if (next == null || gem.get().getMaxRarity() == null || next.ordinal() > gem.get().getMaxRarity().ordinal()) return false;
        inventory.method_5447(0, GemRegistry.createGemStack(gem.get(), next));
        inventory.method_5447(1, class_1799.field_8037);
        return true;
    }

    /** onClosed: the gems go back to the player. */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        for (int slot = 0; slot < 2; slot++) player.method_31548().method_7398(inventory.method_5441(slot));
    }
}
