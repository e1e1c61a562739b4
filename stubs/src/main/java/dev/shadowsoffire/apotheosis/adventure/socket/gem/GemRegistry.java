// Stand-in for Zenith's GemRegistry (dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry): gems from data/<ns>/gems/*.json ({"min_rarity": id, "max_rarity": id}).
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import com.google.gson.JsonObject;

import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicRegistry;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;

public final class GemRegistry extends DynamicRegistry<Gem> {
    public static final GemRegistry INSTANCE = new GemRegistry();

    private GemRegistry() { super("zenith", "gems"); }

    @Override
    protected Gem read(class_2960 id, JsonObject json) {
        return new Gem(new class_2960(json.get("min_rarity").getAsString()), new class_2960(json.get("max_rarity").getAsString()));
    }

    /** A zenith:gem stack of this gem at the given rarity: tag {gem: id, affix_data: {rarity: id}}. */
    public static class_1799 createGemStack(Gem gem, LootRarity rarity) {
        class_1799 stack = new class_1799(GemItem.INSTANCE);
        class_2487 tag = stack.method_7948();
        tag.method_10582(GemItem.GEM, String.valueOf(gem.getId()));
        class_2487 data = new class_2487();
        data.method_10582(AffixHelper.RARITY, String.valueOf(RarityRegistry.INSTANCE.getKey(rarity)));
        tag.method_10566(AffixHelper.AFFIX_DATA, data);
        return stack;
    }
}
