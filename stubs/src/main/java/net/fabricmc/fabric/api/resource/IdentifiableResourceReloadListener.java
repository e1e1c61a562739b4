// Stand-in for Fabric API's IdentifiableResourceReloadListener (fabric-resource-loader-v0).
package net.fabricmc.fabric.api.resource;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3302;

public interface IdentifiableResourceReloadListener extends class_3302 {
    class_2960 getFabricId();

    /** Listeners that must run before this one. */
    default Collection<class_2960> getFabricDependencies() {
        return List.of();
    }
}
