// Stand-in for Goety's ModRituals (com.Polarice3.Goety.common.ritual.ModRituals): the registry of ritual types.
package com.Polarice3.Goety.common.ritual;

import net.minecraft.class_2378;
import net.minecraft.class_2960;

public final class ModRituals {
    public static final class_2378<ModRitualFactory> REGISTRY = new class_2378<>(new class_2960("goety", "rituals"));
}
