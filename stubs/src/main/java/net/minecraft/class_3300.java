// Stand-in for Minecraft's ResourceManager (net.minecraft.resource.ResourceManager).
package net.minecraft;

import java.util.Map;
import java.util.function.Predicate;

public interface class_3300 {
    /** findResources: files under {@code <namespace>/<startingPath>/} whose id passes the filter, top-most pack winning */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);
}
