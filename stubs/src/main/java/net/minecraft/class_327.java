// Stand-in for Minecraft's TextRenderer (net.minecraft.client.font.TextRenderer): draws nothing.
package net.minecraft;

public class class_327 {
}
