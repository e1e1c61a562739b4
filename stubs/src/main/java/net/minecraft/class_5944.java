// Stand-in for Minecraft's ShaderProgram (net.minecraft.client.gl.ShaderProgram): a name only.
package net.minecraft;

public record class_5944(String name) {
}
