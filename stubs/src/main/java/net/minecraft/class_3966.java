// Stand-in for Minecraft's EntityHitResult (net.minecraft.util.hit.EntityHitResult): the entity a use aimed at.
package net.minecraft;

/**
 * Holds no entity here, while Minecraft's returns it through getEntity.
 */
public class class_3966 {
}
