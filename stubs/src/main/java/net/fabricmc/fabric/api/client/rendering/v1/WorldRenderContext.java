// Stand-in for Fabric API's WorldRenderContext (fabric-rendering-v1): what a world render event is handed.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

public interface WorldRenderContext {
    class_4587 matrixStack();

    float tickDelta();

    class_4184 camera();
}
