package dev.cydaro.rebalance.client;

import static dev.cydaro.rebalance.client.ConfigurationSyncClientTest.only;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.shadowsoffire.apotheosis.adventure.compat.GemCuttingDisplay;
import griglog.ret.villager_trades.TradesDisplay;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.impl.client.ReiPluginReload;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import review.goetyrei.display.RitualDisplay;

/** Creative tabs and REI as the server's policies and flags say, on a client joined to a started server. */
@Tag("client")
class CatalogPolicyClientTest {
    private MinecraftServer server;
    private class_1792 monocle;

    @AfterEach
    void stop() {
        Main.leave();
        if (server != null) server.stop();
        System.clearProperty("cydaro.stubs.absentMods");
        TestHost.configure(null);
    }

    private void start(FeatureFlag... features) {
        TestHost.configure(only(features));
        server = TestHost.startServer();
        monocle = class_7923.field_41178.method_10223(new class_2960("cydaro_rebalance", "surveyors_monocle"));
    }

    /** Writes files of the world's data pack and reloads the data packs. */
    private void data(String... files) {
        TestHost.pack(server, files);
        server.reloadResources();
    }

    private static String policy(String item, String actions) {
        return TestHost.policy("test:" + item.replace(':', '_'), item, actions);
    }

    private static boolean inCreative(class_1792 item) {
        return StreamSupport.stream(class_7923.field_44687.spliterator(), false).flatMap(group -> Stream.of(group.method_47313(), group.method_45414(), group.getSearchProviderStacks()))
                .flatMap(Collection::stream).anyMatch(stack -> stack.method_31574(item));
    }

    private static boolean inRei(class_1792 item) {
        return EntryRegistry.getInstance().getEntryStacks().anyMatch(entry -> entry.getValue() instanceof class_1799 stack && stack.method_31574(item));
    }

    private static List<Display> displays() {
        return DisplayRegistry.getInstance().getAll().values().stream().flatMap(List::stream).toList();
    }

    private static List<Boolean> visible(List<? extends Display> displays) {
        return displays.stream().map(DisplayRegistry.getInstance()::isDisplayVisible).distinct().toList();
    }

    /** Rarities common..mythic and two gems: ruby (common..mythic), sapphire (rare..epic). */
    private void gems() {
        data(TestHost.rarities("common", "uncommon", "rare", "epic", "mythic").toArray(String[]::new));
        data("test/gems/ruby.json", "{\"min_rarity\": \"zenith:common\", \"max_rarity\": \"zenith:mythic\"}",
                "test/gems/sapphire.json", "{\"min_rarity\": \"zenith:rare\", \"max_rarity\": \"zenith:epic\"}");
    }

    @Test
    void policiesHideItemsFromCreativeTabsAndReiAtTheSyncAndAtReiReload() {
        start(FeatureFlag.ZENITH_ITEM_POLICY);
        Main.join(server);
        assertTrue(inCreative(monocle));
        assertTrue(inRei(class_1802.field_8529));

        data(TestHost.POLICIES + "monocle.json", policy("cydaro_rebalance:surveyors_monocle", "{\"hide_creative\": true}"),
                TestHost.POLICIES + "book.json", policy("minecraft:book", "{\"hide_rei\": true}"));
        assertFalse(inCreative(monocle));
        assertFalse(inRei(class_1802.field_8529));
        assertTrue(inRei(monocle));

        ReiPluginReload.reload();
        assertFalse(inRei(class_1802.field_8529));
        assertTrue(inRei(monocle));
    }

    @Test
    void hidingNeedsThePolicyToggleAndThePolicysRequiredFeature() {
        start();
        data(TestHost.POLICIES + "monocle.json", policy("cydaro_rebalance:surveyors_monocle",
                "{\"hide_creative\": true, \"hide_rei\": true}, \"required_feature\": \"surveyors_monocle\""));
        Main.join(server);
        assertTrue(inCreative(monocle) && inRei(monocle), "zenith_item_policy off");

        TestHost.configure(only(FeatureFlag.ZENITH_ITEM_POLICY));
        Main.join(server);
        assertTrue(inCreative(monocle) && inRei(monocle), "required feature off");

        TestHost.configure(only(FeatureFlag.ZENITH_ITEM_POLICY, FeatureFlag.SURVEYORS_MONOCLE));
        Main.join(server);
        assertFalse(inCreative(monocle) || inRei(monocle));
    }

    @Test
    void reiDisplayFiltersFollowEachFlag() {
        start(FeatureFlag.LIBRARIAN_TRADES, FeatureFlag.GEM_RULES);
        gems();
        Main.join(server);
        List<Display> cutting = displays().stream().filter(GemCuttingDisplay.class::isInstance).toList();
        List<Display> upgrades = displays().stream().filter(display -> display.getDisplayLocation()
                .filter(id -> id.method_12832().startsWith("gem_upgrade_to_")).isPresent()).toList();
        TradesDisplay librarianBook = trade("entity.minecraft.villager.librarian", class_1802.field_8598);
        TradesDisplay librarianBookshelf = trade("entity.minecraft.villager.librarian", class_1802.field_8529);
        TradesDisplay clericBook = trade("entity.minecraft.villager.cleric", class_1802.field_8598);
        List.of(librarianBook, librarianBookshelf, clericBook).forEach(DisplayRegistry.getInstance()::add);

        assertEquals(List.of(5, 4), List.of(cutting.size(), upgrades.size()));
        assertEquals(List.of(false), visible(cutting), "gem_rules on");
        assertEquals(List.of(false), visible(upgrades), "goety_gem_rituals off");
        assertEquals(List.of(false, true), visible(List.of(librarianBook, librarianBookshelf)));
        assertEquals(List.of(true), visible(List.of(clericBook)));

        TestHost.configure(only(FeatureFlag.GOETY_GEM_RITUALS, FeatureFlag.GEM_RULES));
        assertEquals(List.of(true), visible(List.of(librarianBook)), "librarian_trades off");
        assertEquals(List.of(true), visible(upgrades), "both ritual flags on");
        TestHost.configure(only(FeatureFlag.GOETY_GEM_RITUALS));
        assertEquals(List.of(true), visible(cutting), "gem_rules off");
        assertEquals(List.of(false), visible(upgrades), "gem_rules off");
    }

    private static TradesDisplay trade(String profession, class_1792 output) {
        return new TradesDisplay(profession, List.of(EntryIngredients.of(new class_1799(class_1802.field_8687))),
                List.of(EntryIngredients.of(new class_1799(output))));
    }

    @Test
    void ritualDisplaysAreGeneratedPerUpgradeRecipeAndGemWhoseRangeAllowsIt() {
        start(FeatureFlag.GOETY_GEM_RITUALS, FeatureFlag.GEM_RULES);
        gems();
        Main.join(server);
        List<RitualDisplay> generated = generated();
        assertEquals(List.of("cydaro_rebalance:gem_upgrade_to_epic/test/ruby", "cydaro_rebalance:gem_upgrade_to_epic/test/sapphire",
                "cydaro_rebalance:gem_upgrade_to_mythic/test/ruby", "cydaro_rebalance:gem_upgrade_to_rare/test/ruby",
                "cydaro_rebalance:gem_upgrade_to_uncommon/test/ruby"),
                generated.stream().map(display -> display.getDisplayLocation().orElseThrow().toString()).sorted().toList());
        RitualDisplay sapphire = generated.stream().filter(display -> display.getDisplayLocation().orElseThrow().method_12832().endsWith("sapphire")).findFirst().orElseThrow();
        assertEquals(List.of("test:sapphire", "zenith:rare"), gem(sapphire.getInputEntries().get(0).get(0).getValue()));
        assertEquals(List.of("test:sapphire", "zenith:epic"), gem(sapphire.getOutputEntries().get(0).get(0).getValue()));
        assertEquals(List.of(true), visible(generated));

        TestHost.configure(only(FeatureFlag.GEM_RULES));
        ReiPluginReload.reload();
        assertEquals(List.of(), generated(), "goety_gem_rituals off");
        TestHost.configure(only(FeatureFlag.GOETY_GEM_RITUALS, FeatureFlag.GEM_RULES));
        System.setProperty("cydaro.stubs.absentMods", "goety_rei");
        ReiPluginReload.reload();
        assertEquals(List.of(), generated(), "without the Goety REI add-on");
    }

    private static List<RitualDisplay> generated() {
        return displays().stream().filter(RitualDisplay.class::isInstance).map(RitualDisplay.class::cast)
                .filter(display -> display.getDisplayLocation().orElseThrow().method_12832().contains("/")).toList();
    }

    private static List<String> gem(Object value) {
        class_2487 nbt = ((class_1799) value).method_7969();
        return List.of(nbt.method_10558("gem"), nbt.method_10562("affix_data").method_10558("rarity"));
    }
}
