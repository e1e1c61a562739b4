// Stand-in for Minecraft's CommandRegistryAccess (net.minecraft.command.CommandRegistryAccess); the commands here need nothing from it.
package net.minecraft;

public class class_7157 {
}
