// Stand-in for Minecraft's Chunk (net.minecraft.world.chunk.Chunk): a column of sections with block entities.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_2791 {
    protected final class_1923 pos;
    protected final class_2826[] sections;
    protected final int bottomSectionCoord;
    protected final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

    protected class_2791(class_1923 pos, int bottomSectionCoord, int sectionCount) {
        this.pos = pos;
        this.bottomSectionCoord = bottomSectionCoord;
        this.sections = new class_2826[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = new class_2826();
        }
    }

    public class_1923 method_12004() { return pos; }
    public class_2826[] method_12006() { return sections; }

    protected class_2826 sectionFor(int y) {
        int index = (y >> 4) - bottomSectionCoord;
        return index >= 0 && index < sections.length ? sections[index] : null;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2826 section = sectionFor(pos.method_10264());
        return section == null ? class_2246.field_10124.method_9564()
                : section.method_12254(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** setBlockState: the previous state, or null when nothing changed. */
    public abstract class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved);
}
