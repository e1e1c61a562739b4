// Stand-in for Zenith's AffixRegistry (dev.shadowsoffire.apotheosis.adventure.affix.AffixRegistry): affixes from data/<ns>/affixes/*.json plus the codec table.
package dev.shadowsoffire.apotheosis.adventure.affix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import dev.shadowsoffire.placebo.reload.DynamicRegistry;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * Document shape: {"affix_type": "stat|ability|basic_effect",
 * "categories": ["sword", ...], "min_rarity": id, "max_rarity": id}.
 */
public final class AffixRegistry extends DynamicRegistry<Affix> {
    public static final AffixRegistry INSTANCE = new AffixRegistry();
    private final Map<class_2960, Codec<? extends Affix>> codecs = new ConcurrentHashMap<>();

    private AffixRegistry() { super("zenith", "affixes"); }

    public void registerCodec(class_2960 id, Codec<? extends Affix> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalStateException("Duplicate affix codec " + id);
    }

    /**
     * Codecs added through registerCodec are never used here, and every document must take the
     * fixed shape above; in Zenith, the document's type picks a registered codec.
     */
    @Override
    protected Affix read(class_2960 id, JsonObject json) {
        AffixType type = AffixType.valueOf(json.get("affix_type").getAsString().toUpperCase(Locale.ROOT));
        Set<String> categories = new HashSet<>();
        if (json.has("categories")) {
            for (JsonElement category : json.getAsJsonArray("categories")) categories.add(category.getAsString());
        }
        return new Affix(type, categories, optionalId(json, "min_rarity"), optionalId(json, "max_rarity"));
    }

    static class_2960 optionalId(JsonObject json, String key) {
        return json.has(key) ? new class_2960(json.get(key).getAsString()) : null;
    }
}
