// Stand-in for Fabric API's ResourceManagerHelper (fabric-resource-loader-v0).
package net.fabricmc.fabric.api.resource;

import net.fabricmc.fabric.impl.resource.ResourceManagerHelperImpl;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;
import net.minecraft.class_3264;

public interface ResourceManagerHelper {
    static ResourceManagerHelper get(class_3264 type) {
        return ResourceManagerHelperImpl.get(type);
    }

    void registerReloadListener(IdentifiableResourceReloadListener listener);

    /**
     * Registers the mod's folder {@code subPath} as a built-in pack; false when the folder is missing or holds no
     * namespace. Only packs enabled by default take part in the stand-in reload.
     */
    @Deprecated
    static boolean registerBuiltinResourcePack(class_2960 id, String subPath, ModContainer container, boolean enabledByDefault) {
        return ResourceManagerHelperImpl.registerBuiltinPack(id, subPath, container, enabledByDefault);
    }
}
