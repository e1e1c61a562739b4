// Stand-in for Blaze3D's RenderSystem (com.mojang.blaze3d.systems.RenderSystem): keeps the state flags, draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

public final class RenderSystem {
    private static boolean blend, cull = true, depthTest = true;
    private static Supplier<class_5944> shader;

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Empty here, while Blaze3D sets source-alpha, one-minus-source-alpha blending.
     */
    public static void defaultBlendFunc() { }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void setShader(Supplier<class_5944> program) { shader = program; }
}
