// Stand-in for Minecraft's ResourceReloader (net.minecraft.resource.ResourceReloader): something a data reload runs.
package net.minecraft;

/** The stand-in reload runs the {@link class_4013} ones; see DataPackLoader. */
public interface class_3302 {
}
