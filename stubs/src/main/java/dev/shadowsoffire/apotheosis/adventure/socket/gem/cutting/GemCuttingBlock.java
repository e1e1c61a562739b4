// Stand-in for Zenith's GemCuttingBlock (dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting.GemCuttingBlock): the gem cutting table, opening its menu on use.
package dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3908;
import net.minecraft.class_3965;

public class GemCuttingBlock extends class_2248 {
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (world.field_9236) return class_1269.field_5812;
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() { return class_2561.method_43471("container.zenith.gem_cutting"); }

            @Override
            public class_1703 method_7647(int syncId, class_1661 playerInventory, class_1657 opener) { return new GemCuttingMenu(syncId); }
        });
        return class_1269.field_21466;
    }
}
