// Stand-in for Goety's initializer (com.Polarice3.Goety.Goety): servant entity types, the ritual recipe type, soul gain from kills and Dark Altar ticking.
package com.Polarice3.Goety;

import com.Polarice3.Goety.common.blocks.entities.DarkAltarBlockEntity;
import com.Polarice3.Goety.common.crafting.RitualRecipe;
import com.Polarice3.Goety.common.entities.ally.Summoned;
import com.Polarice3.Goety.utils.SEHelper;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class Goety implements ModInitializer {
    public static final String MOD_ID = "goety";
    public static final class_1299<Summoned> ZOMBIE_SERVANT = new class_1299<>(Summoned::new);
    public static final class_1299<Summoned> SKELETON_SERVANT = new class_1299<>(Summoned::new);

    @Override
    public void onInitialize() {
        class_2378.method_10230(class_7923.field_41177, new class_2960(MOD_ID, "zombie_servant"), ZOMBIE_SERVANT);
        class_2378.method_10230(class_7923.field_41177, new class_2960(MOD_ID, "skeleton_servant"), SKELETON_SERVANT);
        class_2378.method_10230(class_7923.field_41189, new class_2960(MOD_ID, "ritual"), RitualRecipe.SERIALIZER);
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (source.method_5529() instanceof class_1309 killer) SEHelper.handleKill(killer, entity, source);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> DarkAltarBlockEntity.tickAll());
    }
}
