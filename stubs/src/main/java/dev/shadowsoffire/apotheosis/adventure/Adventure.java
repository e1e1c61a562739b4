// Stand-in for Zenith's adventure module start (dev.shadowsoffire.apotheosis.adventure.Adventure): registers the gem items and blocks and the data registries.
package dev.shadowsoffire.apotheosis.adventure;

import dev.shadowsoffire.apotheosis.adventure.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting.GemCuttingBlock;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class Adventure implements ModInitializer {
    public static final GemCuttingBlock GEM_CUTTING_TABLE = new GemCuttingBlock();

    @Override
    public void onInitialize() {
        // This stub registers only the gem, the cutting table and the rarity materials. Zenith
        // registers much more.
        class_2378.method_10230(class_7923.field_41178, new class_2960("zenith", "gem"), GemItem.INSTANCE);
        class_2378.method_10230(class_7923.field_41175, new class_2960("zenith", "gem_cutting_table"), GEM_CUTTING_TABLE);
        for (String rarity : new String[] {"common", "uncommon", "rare", "epic", "mythic", "ancient"}) {
            class_2378.method_10230(class_7923.field_41178, new class_2960("zenith", rarity + "_material"), new class_1792(new class_1792.class_1793()));
        }
        RarityRegistry.INSTANCE.registerToBus();
        AffixRegistry.INSTANCE.registerToBus();
        GemRegistry.INSTANCE.registerToBus();
    }
}
