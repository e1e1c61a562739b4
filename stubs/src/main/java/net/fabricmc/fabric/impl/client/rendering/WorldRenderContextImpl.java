// Stand-in for Fabric API's WorldRenderContextImpl (fabric-rendering-v1): the context of one frame.
package net.fabricmc.fabric.impl.client.rendering;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_4184;
import net.minecraft.class_4587;

public record WorldRenderContextImpl(class_4587 matrixStack, float tickDelta, class_4184 camera) implements WorldRenderContext {
}
