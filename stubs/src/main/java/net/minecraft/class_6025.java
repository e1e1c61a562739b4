// Stand-in for Minecraft's Tameable (net.minecraft.entity.Tameable).
package net.minecraft;

import java.util.UUID;

public interface class_6025 extends class_8046 {
    UUID method_6139();
}
