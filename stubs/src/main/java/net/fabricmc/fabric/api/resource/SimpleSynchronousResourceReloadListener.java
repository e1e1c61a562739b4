// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (fabric-resource-loader-v0).
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
