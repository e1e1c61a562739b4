// Stand-in for Minecraft's WorldChunk (net.minecraft.world.chunk.WorldChunk): a chunk loaded in a world.
package net.minecraft;

public class class_2818 extends class_2791 {
    private final class_1937 world;

    public class_2818(class_1937 world, class_1923 pos) {
        super(pos, world.method_32891(), world.method_32890());
        this.world = world;
    }

    public class_1937 method_12200() { return world; }

    @Override
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        class_2826 section = sectionFor(pos.method_10264());
        if (section == null) {
            return null;
        }
        class_2680 old = section.method_12256(pos.method_10263(), pos.method_10264(), pos.method_10260(), state);
        if (old == state) {
            return null;
        }
        // Unlike Minecraft's WorldChunk, no new block entity, block callbacks or save flag follow
        // a change here.
        class_2586 blockEntity = blockEntities.get(pos);
        if (blockEntity != null && !state.method_27852(old.method_26204())) {
            blockEntity.method_11012();
            blockEntities.remove(pos);
        }
        return old;
    }
}
