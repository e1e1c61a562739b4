// Stand-in for Minecraft's LocalDifficulty (net.minecraft.world.LocalDifficulty).
package net.minecraft;

public class class_1266 {
    public class_1266(float localDifficulty) { }
}
