/*
 * Bootstraps the mod on Fabric startup by running each subsystem's initializer in a fixed sequence
 * and registering three built-in datapacks. Each datapack is tied to a feature toggle in the
 * active server config. When the toggle is on, the pack points at its own resource folder. When it
 * is off, it points at a shared "resourcepacks/disabled" folder under the same pack id. The config
 * manager is initialized first because the datapack registration reads
 * ServerConfigManager.active() to pick each folder.
 */
package dev.cydaro.rebalance;

import dev.cydaro.rebalance.compat.CompatibilityManager;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.enchantment.CustomEnchantmentRuntime;
import dev.cydaro.rebalance.enchantment.CydaroEnchantments;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;
import dev.cydaro.rebalance.librarian.LibrarianTradeNetwork;
import dev.cydaro.rebalance.network.ServerConfigurationSync;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.cydaro.rebalance.rules.RuleReloadListener;
import dev.cydaro.rebalance.soulcontract.SoulContractContent;
import dev.cydaro.rebalance.soulcontract.SoulContractManager;
import dev.cydaro.rebalance.surveyor.SurveyorsMonocleContent;
import dev.cydaro.rebalance.surveyor.SurveyorsMonocleManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Fabric initializer for Cydaro Zenith Rebalance.
 */
public final class CydaroZenithRebalance implements ModInitializer {
    public static final String MOD_ID = "cydaro_rebalance";
    public static final String MOD_NAME = "Cydaro Zenith Rebalance";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Runs before registerBuiltInDatapacks, which queries ServerConfigManager.active() for
        // each feature toggle.
        ServerConfigManager.initialize();
        CydaroEnchantments.initialize();
        CustomEnchantmentRuntime.initialize();
        SoulContractContent.initialize();
        SoulContractManager.initialize();
        SurveyorsMonocleContent.initialize();
        SurveyorsMonocleManager.initialize();
        // Datapacks are registered after the content initializers and before
        // RuleReloadListener.register().
        registerBuiltInDatapacks();
        RuleReloadListener.register();
        ItemPolicyRuntime.initialize();
        StackLegalityRuntime.initialize();
        WorldRankManager.initialize();
        ServerConfigurationSync.initialize();
        LibrarianTradeNetwork.initialize();
        CompatibilityManager.initialize();
        LOGGER.info("{} frameworks initialized.", MOD_NAME);
    }

    private static void registerBuiltInDatapacks() {
        // If the mod's own container cannot be found, no pack is registered and nothing is logged.
        FabricLoader.getInstance().getModContainer(MOD_ID).ifPresent(container -> {
            registerBuiltInDatapack(
                    container, "rebalance_overrides", FeatureFlag.ZENITH_ITEM_POLICY, "Zenith item-policy");
            registerBuiltInDatapack(
                    container, "bookshelf_overrides", FeatureFlag.BOOKSHELF_OVERRIDES, "Zenith bookshelf-stat");
            registerBuiltInDatapack(
                    container,
                    "weapon_leveling_data",
                    FeatureFlag.WEAPON_LEVELING_CAPS,
                    "Weapon Leveling item and mob-XP");
        });
    }

    /**
     * The toggle is read once, at startup, so changing it later does not swap the folder
     * registered here.
     */
    private static void registerBuiltInDatapack(
            final ModContainer container, final String packId, final FeatureFlag feature, final String description) {
        final boolean enabled = ServerConfigManager.active().isEnabled(feature);
        // A disabled feature keeps its pack id but points at the shared "resourcepacks/disabled"
        // folder, so the log below reports the pack as "empty" rather than missing. For example,
        // with WEAPON_LEVELING_CAPS off, the pack id cydaro_rebalance:weapon_leveling_data uses
        // "resourcepacks/disabled".
        final String resourcePath = enabled ? "resourcepacks/" + packId : "resourcepacks/disabled";
        final boolean registered = ResourceManagerHelper.registerBuiltinResourcePack(
                new class_2960(MOD_ID, packId), resourcePath, container, true);
        // A false return from the Fabric helper means the pack was not registered; this is only
        // logged, and startup continues.
        if (!registered) {
            LOGGER.error("Could not register the built-in {} datapack.", description);
        } else {
            LOGGER.info(
                    "Built-in {} datapack is {} by the {} feature toggle.",
                    description,
                    enabled ? "active" : "empty",
                    feature.jsonName());
        }
    }
}
