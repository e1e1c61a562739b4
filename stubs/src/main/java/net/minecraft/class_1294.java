// Stand-in for Minecraft's StatusEffects (net.minecraft.entity.effect.StatusEffects): the vanilla effects this code names.
package net.minecraft;

public final class class_1294 {
    /** REGENERATION: heals one point every 50 >> amplifier ticks. */
    public static final class_1291 field_5924 = register("regeneration", new class_1291(class_4081.field_18271, 0xCD5CAB) {
    });
    /** RESISTANCE */
    public static final class_1291 field_5907 = register("resistance", new class_1291(class_4081.field_18271, 0x99453A) { });
    /** NIGHT_VISION */
    public static final class_1291 field_5925 = register("night_vision", new class_1291(class_4081.field_18271, 0x1F1FA1) { });

    private static class_1291 register(String id, class_1291 effect) {
        return class_2378.method_10230(class_7923.field_41174, new class_2960(id), effect);
    }
}
