// Stand-in for Minecraft's EntityHitResult (net.minecraft.util.hit.EntityHitResult): the entity a use aimed at.
package net.minecraft;

public class class_3966 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        this.entity = entity;
    }

    /** getEntity */
    public class_1297 method_17782() {
        return entity;
    }
}
