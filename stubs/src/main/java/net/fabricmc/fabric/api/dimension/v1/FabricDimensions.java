// Stand-in for Fabric API's FabricDimensions (fabric-dimensions-v1).
package net.fabricmc.fabric.api.dimension.v1;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_5454;

public final class FabricDimensions {
    /** Moves the entity into {@code destination} at the target's position; returns the entity there (or null). */
    @SuppressWarnings("unchecked")
    public static <E extends class_1297> E teleport(class_1297 entity, class_3218 destination, class_5454 target) {
        return (E) entity.cydaroTeleportTo(destination, target);
    }
}
