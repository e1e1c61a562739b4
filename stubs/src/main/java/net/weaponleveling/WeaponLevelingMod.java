// Stand-in for Weapon Leveling's initializer (net.weaponleveling.WeaponLevelingMod): kills give the killer's held weapon progress; registers its commands.
package net.weaponleveling;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1309;
import net.weaponleveling.server.command.ItemLevelCommand;
import net.weaponleveling.util.LevelingLogic;

public class WeaponLevelingMod implements ModInitializer {
    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> ItemLevelCommand.register(dispatcher));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (source.method_5529() instanceof class_1309 attacker && attacker != entity) {
                LevelingLogic.updateProgressItem(attacker, attacker.method_6047(), Math.max(1, Math.round(entity.method_6063())));
            }
        });
    }
}
