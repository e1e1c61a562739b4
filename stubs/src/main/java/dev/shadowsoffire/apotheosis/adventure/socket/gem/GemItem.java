// Stand-in for Zenith's GemItem (dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem): the zenith:gem item, naming its gem in NBT.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;

public final class GemItem extends class_1792 {
    public static final String GEM = "gem";
    public static final GemItem INSTANCE = new GemItem(new class_1792.class_1793().method_7889(1));

    private GemItem(class_1792.class_1793 settings) { super(settings); }

    /** The gem named at tag.gem; an unbound holder when absent. */
    public static DynamicHolder<Gem> getGem(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        if (tag == null || !tag.method_10573(GEM, 8)) return GemRegistry.INSTANCE.emptyHolder();
        return GemRegistry.INSTANCE.holder(class_2960.method_12829(tag.method_10558(GEM)));
    }
}
