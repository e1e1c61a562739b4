// Stand-in for Zenith's RarityRegistry (dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry): rarities from data/<ns>/rarities/*.json ({"ordinal": n}).
package dev.shadowsoffire.apotheosis.adventure.loot;

import com.google.gson.JsonObject;

import dev.shadowsoffire.placebo.reload.DynamicHolder;
import dev.shadowsoffire.placebo.reload.DynamicRegistry;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.class_2960;

public final class RarityRegistry extends DynamicRegistry<LootRarity> {
    public static final RarityRegistry INSTANCE = new RarityRegistry();

    private RarityRegistry() { super("zenith", "rarities"); }

    @Override
    protected LootRarity read(class_2960 id, JsonObject json) {
        return new LootRarity(json.get("ordinal").getAsInt());
    }

    /** Accepts "ns:path" or a bare path in the zenith namespace. */
    public static DynamicHolder<LootRarity> byLegacyId(String id) {
        class_2960 parsed = class_2960.method_12829(id.indexOf(':') < 0 ? "zenith:" + id : id);
        return parsed == null ? INSTANCE.emptyHolder() : INSTANCE.holder(parsed);
    }

    /** The rarity one step above, if any. */
    public static Optional<LootRarity> next(LootRarity rarity) {
        return INSTANCE.getValues().stream().filter(r -> r.ordinal() > rarity.ordinal())
            .min(Comparator.comparingInt(LootRarity::ordinal));
    }
}
