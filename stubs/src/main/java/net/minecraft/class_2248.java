// Stand-in for Minecraft's Block (net.minecraft.block.Block): one default state, a name, and onUse.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;
    private final boolean air;

    public class_2248() {
        this(false);
    }

    protected class_2248(boolean air) {
        this.air = air;
        // Each block has one state with no properties in this stub, unlike the game's state
        // manager.
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() { return defaultState; }
    boolean isAirBlock() { return air; }

    /** getTranslationKey */
    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_5250 method_9518() { return class_2561.method_43471(method_9539()); }

    /** onUse */
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
