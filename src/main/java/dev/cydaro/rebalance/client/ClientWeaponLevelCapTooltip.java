/*
 * Adds a line with the synchronized weapon level cap to the tooltip of every item that LevelingAPI
 * treats as levelable. The line appears only while a configuration is stored and that
 * configuration enables WEAPON_LEVELING_CAPS. The cap is read when the tooltip is built, so each
 * new sync takes effect without registering again.
 */
package dev.cydaro.rebalance.client;

import dev.cydaro.rebalance.config.FeatureFlag;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.weaponleveling.api.LevelingAPI;

@Environment(EnvType.CLIENT)
final class ClientWeaponLevelCapTooltip {

  private ClientWeaponLevelCapTooltip() {
  }

  static void initialize() {
    ItemTooltipCallback.EVENT.register((stack, context, lines) ->
        ClientConfigurationState.active().ifPresent(active -> {
          if (active.enabledFeatures().contains(FeatureFlag.WEAPON_LEVELING_CAPS)
              && LevelingAPI.isLevelableItem(stack)) {
            lines.add(class_2561.method_43469("tooltip.cydaro_rebalance.weapon_level_cap",
                    active.weaponLevelCap())
                .method_27692(class_124.field_1065));
          }
        }));
  }
}
