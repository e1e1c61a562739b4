// Stand-in for Minecraft's EntityData (net.minecraft.entity.EntityData), the marker passed through MobEntity.initialize.
package net.minecraft;

public interface class_1315 {
}
