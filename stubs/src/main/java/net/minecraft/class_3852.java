// Stand-in for Minecraft's VillagerProfession (net.minecraft.village.VillagerProfession).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the none and librarian professions exist here, and an unknown id gives none.
 */
public final class class_3852 {
    private static final Map<String, class_3852> BY_ID = new LinkedHashMap<>();
    /** NONE */
    public static final class_3852 field_17051 = new class_3852("none");
    /** LIBRARIAN */
    public static final class_3852 field_17060 = new class_3852("librarian");

    private final String id;

    private class_3852(String id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /** id */
    public String comp_818() { return id; }

    public static class_3852 byId(String id) { return BY_ID.getOrDefault(id, field_17051); }

    @Override
    public String toString() { return id; }
}
