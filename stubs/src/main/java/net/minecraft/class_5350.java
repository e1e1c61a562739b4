// Stand-in for Minecraft's DataPackContents (net.minecraft.server.DataPackContents): the server's data reloaders.
package net.minecraft;

import java.util.List;

public class class_5350 {
    /** recipeManager */
    private final class_1863 field_25337;
    private final class_60 lootManager;

    public class_5350(class_1863 recipeManager, class_60 lootManager) {
        this.field_25337 = recipeManager;
        this.lootManager = lootManager;
    }

    /** getContents: the reloaders a data-pack reload runs, in order (item tags first, as recipes read them) */
    public List<class_3302> method_40427() {
        return List.of(new class_3505(), field_25337, lootManager);
    }
}
