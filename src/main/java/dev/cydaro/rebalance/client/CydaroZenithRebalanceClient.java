/*
 * Client entry point that sets up the configuration sync, the librarian trade state and
 * SurveyorsMonocleClient at start-up. The weapon level cap tooltip is registered only when the
 * weaponleveling mod is loaded, because it calls that mod's LevelingAPI.
 */
package dev.cydaro.rebalance.client;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.client.librarian.ClientLibrarianTradeState;
import dev.cydaro.rebalance.client.surveyor.SurveyorsMonocleClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class CydaroZenithRebalanceClient implements ClientModInitializer {

  @Override
  public void onInitializeClient() {
    ClientConfigurationState.initialize();
    ClientLibrarianTradeState.initialize();
    SurveyorsMonocleClient.initialize();
    if (FabricLoader.getInstance().isModLoaded("weaponleveling")) {
      ClientWeaponLevelCapTooltip.initialize();
    }
    CydaroZenithRebalance.LOGGER.info("Cydaro Zenith Rebalance client foundation initialized.");
  }
}
