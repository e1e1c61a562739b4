// Stand-in for Zenith's SocketHelper (dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper): reads the gems socketed in an item.
package dev.shadowsoffire.apotheosis.adventure.socket;

import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

public final class SocketHelper {
    public static final String GEMS = "gems";

    /** Socketed gems stored as item NBT {id, tag} under affix_data.gems; empty slots are skipped. */
    public static List<GemInstance> getGems(class_1799 stack) {
        List<GemInstance> result = new ArrayList<>();
        class_2487 tag = stack.method_7969();
        if (tag == null || !tag.method_10573(AffixHelper.AFFIX_DATA, 10)) return result;
        class_2487 data = tag.method_10562(AffixHelper.AFFIX_DATA);
        if (!data.method_10573(GEMS, 9)) return result;
        class_2499 gems = data.method_10554(GEMS, 10);
        for (int index = 0; index < gems.size(); index++) {
            class_2487 entry = gems.method_10602(index);
            if (!"zenith:gem".equals(entry.method_10558("id")) || !entry.method_10573("tag", 10)) continue;
            class_1799 gem = new class_1799(GemItem.INSTANCE);
            gem.method_7980(entry.method_10562("tag").method_10553());
            result.add(GemInstance.of(gem));
        }
        return result;
    }
}
