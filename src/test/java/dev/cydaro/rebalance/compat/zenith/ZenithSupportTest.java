/*
 * Exercises the mod's Zenith integration on a started test server whose world data pack supplies
 * five rarities, four affixes, two gems and an item tag. Each test writes restriction or
 * item-policy JSON into the pack through the helpers at the bottom, reloads resources, then
 * switches features on through TestHost.configure. It then checks the effect through Zenith's own
 * entry points: LootController affix pools and loot creation, gem creation, the socketing event,
 * the gem cutting table and the cydaro_rebalance commands. Pack files and feature flags carry over
 * between steps inside a test, so the order of write, reload and configure calls matters.
 */
package dev.cydaro.rebalance.compat.zenith;

import static dev.cydaro.rebalance.affix.ItemAffixRestrictionReloadListener.active;
import static dev.cydaro.rebalance.affix.ItemAffixRestrictionReloadListener.lastErrors;
import static org.junit.jupiter.api.Assertions.*;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.shadowsoffire.apotheosis.adventure.Adventure;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixType;
import dev.shadowsoffire.apotheosis.adventure.event.ItemSocketingEvent;
import dev.shadowsoffire.apotheosis.adventure.loot.LootCategory;
import dev.shadowsoffire.apotheosis.adventure.loot.LootController;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.cutting.GemCuttingMenu;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.util.TriState;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.*;

/** Zenith support on the started host, with Zenith's rarities, affixes and gems from a world data pack. */
class ZenithSupportTest {
    private MinecraftServer server;

    @BeforeEach
    void start() {
        // Applies the default configuration before anything is created; several tests first assert
        // behaviour with their feature still off.
        TestHost.configure(null);
        List.of("steel", "rusty", "bronze").forEach(ZenithSupportTest::sword);
        // Rarity names are given without a namespace and appear as zenith:common through
        // zenith:mythic; restriction minimums and maximums and gem ranges below refer to them.
        server = TestHost.startServer(TestHost.rarities("common", "uncommon", "rare", "epic", "mythic").toArray(String[]::new));
        // sharp is a sword-only stat affix, keen a stat affix with no category list, lucky the one
        // ability affix, and sturdy a helmet-only stat affix. A steel sword's native stat pool is
        // therefore sharp and keen, as the first pool assertion shows.
        write("zenith/affixes/sharp.json", "{'affix_type': 'stat', 'categories': ['sword']}");
        write("zenith/affixes/keen.json", "{'affix_type': 'stat'}");
        write("zenith/affixes/lucky.json", "{'affix_type': 'ability'}");
        write("zenith/affixes/sturdy.json", "{'affix_type': 'stat', 'categories': ['helmet']}");
        // Ruby's range starts at common and opal's at rare, which the gem cap tests rely on to
        // tell the two apart.
        write("zenith/gems/ruby.json", "{'min_rarity': 'zenith:common', 'max_rarity': 'zenith:mythic'}");
        write("zenith/gems/opal.json", "{'min_rarity': 'zenith:rare', 'max_rarity': 'zenith:mythic'}");
        // The blades tag holds the steel and rusty swords but not bronze, so keen's allowed_tags
        // rule passes steel, can be overridden by an id ban on rusty, and fails bronze.
        write("test/tags/items/blades.json", "{'values': ['test:steel_sword', 'test:rusty_sword']}");
    }

    @AfterEach
    void stop() {
        // Stopping and resetting here keeps feature flags set by one test from reaching the next.
        server.stop();
        TestHost.configure(null);
    }

    @Test
    void restrictionsLoadFromAWorldDataPackAndAreSavedAsLastKnownGood() throws Exception {
        // sharp gets a rarity minimum and keen is disabled. Both count as loaded but only sharp as
        // enabled, hence 2 and 1 below.
        restrict("sharp", "'rarity': {'minimum': 'zenith:rare'}");
        restrict("keen", "'enabled': false");
        // Restriction files take effect only on a resource reload; writing them alone changes
        // nothing.
        server.reloadResources();

        var active = active();
        assertEquals(2, active.restrictions().size());
        assertEquals(1, active.enabledRestrictionCount());
        // The accepted set is persisted as a last-known-good file. Its text must carry the active
        // digest, and reading it back through a fresh snapshot store must give the same
        // restrictions.
        Path saved = FabricLoader.getInstance().getConfigDir().resolve("cydaro_rebalance/item-affix-restrictions.last-known-good.json");
        assertTrue(Files.readString(saved).contains(active.digest()));
        assertEquals(active.restrictions(), new dev.cydaro.rebalance.affix.ItemAffixRestrictionSnapshotStore().load(saved).restrictions());
    }

    @Test
    void aRejectedReloadKeepsThePreviousSetAndNamesEachFault() {
        restrict("sharp", "'rarity': {'minimum': 'zenith:rare'}");
        server.reloadResources();
        // previous is the accepted set whose digest must survive the rejected reload below.
        var previous = active();

        // Three files with six faults between them: sharp has an inverted range (epic above rare)
        // and an unknown conflict, keen names an unknown rarity, item and tag, and ghost names no
        // registered affix.
        restrict("sharp", "'rarity': {'minimum': 'zenith:epic', 'maximum': 'zenith:rare'}, 'conflicts': ['zenith:dull']");
        restrict("keen", "'rarity': {'maximum': 'zenith:legendary'}, 'items': {'allowed_ids': ['test:nothing'], 'forbidden_tags': ['test:none']}");
        restrict("ghost", "'progression': {'minimum_world_rank': 1}");
        server.reloadResources();

        assertEquals(previous.digest(), active().digest());
        List<String> errors = lastErrors();
        for (String fault : List.of("minimum rarity must not be above maximum", "unknown conflicting Zenith affix zenith:dull",
                "unknown Zenith maximum rarity zenith:legendary", "unknown allowed item test:nothing",
                "unknown forbidden item tag test:none", "unknown Zenith affix zenith:ghost")) {
            // Each expected message must appear exactly once, so a fault reported twice fails
            // here.
            assertEquals(1, errors.stream().filter(error -> error.contains(fault)).count(), fault + " in " + errors);
        }
        // Together with the loop, this demands the six listed faults and nothing more.
        assertEquals(6, errors.size(), errors.toString());
    }

    @Test
    void restrictionsNarrowTheAffixPoolOnlyWhileTheFeatureIsOn() {
        restrict("sharp", "'rarity': {'minimum': 'zenith:rare'}");
        server.reloadResources();
        class_1799 sword = sword("steel");

        // With the feature off, sharp is still offered at common despite its rare minimum.
        assertEquals(Set.of("zenith:sharp", "zenith:keen"), pool(sword, "common", AffixType.STAT));
        TestHost.configure(TestHost.featuresOn("item_affix_restrictions"));
        // With the feature on, a common roll drops sharp while a rare roll keeps it, so the
        // minimum is inclusive.
        assertEquals(Set.of("zenith:keen"), pool(sword, "common", AffixType.STAT));
        assertEquals(Set.of("zenith:sharp", "zenith:keen"), pool(sword, "rare", AffixType.STAT));
    }

    @Test
    void eachRestrictionRuleDropsOnlyTheAffixesItFails() {
        // sharp is capped at rare and conflicts with lucky; keen is allowed only on blades but
        // banned by id on the rusty sword; lucky needs world rank 1.
        restrict("sharp", "'rarity': {'maximum': 'zenith:rare'}, 'conflicts': ['zenith:lucky']");
        restrict("keen", "'items': {'allowed_tags': ['test:blades'], 'forbidden_ids': ['test:rusty_sword']}");
        restrict("lucky", "'progression': {'minimum_world_rank': 1}");
        server.reloadResources();
        TestHost.configure(TestHost.featuresOn("item_affix_restrictions"));
        class_1799 steel = sword("steel");

        // Epic is above sharp's maximum of rare, so only keen survives on steel.
        assertEquals(Set.of("zenith:keen"), pool(steel, "epic", AffixType.STAT));
        // The rusty sword is in the blades tag but banned by id, so the ban wins and keen goes.
        // Bronze is outside the tag, so keen goes there too.
        assertEquals(Set.of("zenith:sharp"), pool(sword("rusty"), "rare", AffixType.STAT));
        assertEquals(Set.of("zenith:sharp"), pool(sword("bronze"), "rare", AffixType.STAT));
        // Without world_progression, lucky's rank requirement is unmet and the ability pool is
        // empty.
        assertEquals(Set.of(), pool(steel, "rare", AffixType.ABILITY));
        TestHost.configure(TestHost.featuresOn("item_affix_restrictions", "world_progression"));
        // Rank 1 with world_progression on meets lucky's minimum_world_rank.
        WorldRankManager.setRank(server, WorldRank.fromLevel(1));
        assertEquals(Set.of("zenith:lucky"), pool(steel, "rare", AffixType.ABILITY));
        // The conflict works both ways: an item carrying sharp gets no lucky, and one carrying
        // lucky gets no sharp.
        assertEquals(Set.of(), pool(steel, "rare", AffixType.ABILITY, "zenith:sharp"));
        assertEquals(Set.of("zenith:keen"), pool(steel, "rare", AffixType.STAT, "zenith:lucky"));
    }

    @Test
    void itemAffixCommandsReportTheSetAndTestTheHeldItem() {
        restrict("sharp", "'rarity': {'minimum': 'zenith:rare'}");
        restrict("keen", "'enabled': false");
        server.reloadResources();
        TestHost.configure(TestHost.featuresOn("item_affix_restrictions"));
        class_3222 player = player(sword("steel"));
        // Reading the revision here keeps the expected inspect text independent of how many
        // reloads ran.
        long revision = active().revision();

        assertEquals(List.of("Item-affix restrictions: 1 enabled / 2 loaded, revision " + revision + ", feature enabled."),
                TestHost.console(server, "cydaro_rebalance item_affixes inspect"));
        // On the held steel sword, sharp is blocked at common by its rare minimum and allowed at
        // rare. sturdy is helmet-only, so it is reported as no native candidate rather than as
        // allowed or blocked.
        assertEquals(List.of("zenith:sharp is BLOCKED in the held item's future zenith:common affix pool."),
                run(player, "item_affixes test zenith:sharp zenith:common"));
        assertEquals(List.of("zenith:sharp is ALLOWED in the held item's future zenith:rare affix pool."),
                run(player, "item_affixes test zenith:sharp zenith:rare"));
        assertEquals(List.of("zenith:sturdy is not a native Zenith candidate for the held item at zenith:rare."),
                run(player, "item_affixes test zenith:sturdy zenith:rare"));
    }

    @Test
    void itemAffixCommandsAnswerEachFault() {
        // One unknown conflict rejects the whole reload, which the second line of inspect reports.
        restrict("sharp", "'conflicts': ['zenith:dull']");
        server.reloadResources();
        // The last assertion treats the stack this player is given as holding nothing.
        class_3222 player = player(class_1799.field_8037);

        assertEquals("The last reload was rejected with 1 error(s); the previous snapshot remains active.",
                TestHost.console(server, "cydaro_rebalance item_affixes inspect").get(1));
        // The affix is checked before the rarity, so with both unknown only the affix error
        // appears; with a known affix, the rarity error appears.
        assertEquals(List.of("Unknown Zenith affix: zenith:dull."), run(player, "item_affixes test zenith:dull zenith:nope"));
        assertEquals(List.of("Unknown Zenith rarity: zenith:nope."), run(player, "item_affixes test zenith:sharp zenith:nope"));
        // From the console there is no player at all, which gets a message distinct from a player
        // with an empty hand.
        assertEquals(List.of("This test must be run by a player holding an item."),
                TestHost.console(server, "cydaro_rebalance item_affixes test zenith:sharp zenith:rare"));
        assertEquals(List.of("Hold the item whose future affix pool should be tested."), run(player, "item_affixes test zenith:sharp zenith:rare"));
    }

    @Test
    void gemRulesCapNewGemsAndRefuseTheCuttingTable() {
        // This reload uses no policy or restriction files, only the Zenith data written in setup.
        server.reloadResources();
        class_3222 player = player(class_1799.field_8037);
        // The table is placed and used once while gem_rules is still off. The menu that opens is
        // kept so it can be driven after the feature is switched on.
        class_2338 table = new class_2338(0, -60, 0);
        server.method_30002().method_8501(table, Adventure.GEM_CUTTING_TABLE.method_9564());
        class_3965 hit = new class_3965(new class_243(0.5, -59, 0.5), table);
        player.field_13987.useOnBlock(class_1268.field_5808, hit);
        GemCuttingMenu menu = (GemCuttingMenu) player.field_7512;
        player.method_7346();
        // gem_rules with world_progression at rank 1 sets the cap used below.
        TestHost.configure(TestHost.featuresOn("gem_rules", "world_progression"));
        WorldRankManager.setRank(server, WorldRank.fromLevel(1));

        // A new epic ruby comes out at uncommon, so the rank-1 cap is uncommon. A new opal, whose
        // range starts at rare above that cap, is expected to come out empty.
        assertEquals("zenith:uncommon", rarityOf(gem("ruby", "epic")));
        assertTrue(gem("opal", "rare").method_7960());
        // Once the feature is on, using the table again is refused and no cutting menu opens.
        assertEquals(class_1269.field_5814, player.field_13987.useOnBlock(class_1268.field_5808, hit));
        assertFalse(player.field_7512 instanceof GemCuttingMenu);
        // The menu kept from before still gets two common rubies. Both menu checks must return
        // false, and the slot-0 ruby must keep its common rarity.
        menu.inventory.method_5447(0, gem("ruby", "common"));
        menu.inventory.method_5447(1, gem("ruby", "common"));
        assertFalse(menu.method_7597(player));
        assertFalse(menu.method_7604(player, 0));
        assertEquals("zenith:common", rarityOf(menu.inventory.method_5438(0)));
    }

    @Test
    void socketingIsRefusedAboveTheCapOrForAGemTypeAlreadySocketed() {
        server.reloadResources();
        // gear already carries one common ruby.
        class_1799 gear = socketed(sword("steel"), gem("ruby", "common"));
        class_1799 epicRuby = gem("ruby", "epic");
        class_1799 commonOpal = gem("opal", "common");
        // With gem_rules off, the event leaves the decision to Zenith (DEFAULT), even for a second
        // ruby.
        assertEquals(TriState.DEFAULT, canSocket(gear, epicRuby));
        TestHost.configure(TestHost.featuresOn("gem_rules", "world_progression"));

        // At rank 0 a common ruby is within the cap, while an epic ruby and a common opal are
        // refused. A further ruby into gear is refused because gear already holds a ruby.
        assertEquals(TriState.DEFAULT, canSocket(sword("steel"), gem("ruby", "common")));
        assertEquals(TriState.FALSE, canSocket(sword("steel"), epicRuby));
        assertEquals(TriState.FALSE, canSocket(sword("steel"), commonOpal));
        assertEquals(TriState.FALSE, canSocket(gear, gem("ruby", "common")));
        // Rank 4 lifts the cap enough for an epic opal to pass, which shows the epic ruby is still
        // refused only for its duplicate gem type.
        WorldRankManager.setRank(server, WorldRank.fromLevel(4));
        assertEquals(TriState.FALSE, canSocket(gear, gem("ruby", "epic")));
        assertEquals(TriState.DEFAULT, canSocket(gear, gem("opal", "epic")));
    }

    @Test
    void gemsInspectDescribesTheCapAndTheHeldItem() {
        server.reloadResources();
        class_3222 player = player(class_1799.field_8037);
        // With no features configured, the cap reads rank 0 and disabled, and this line leads
        // every reply.
        String cap = "Gem quality cap: zenith:common at Rank 0. Feature: disabled.";

        assertEquals(List.of(cap), TestHost.console(server, "cydaro_rebalance gems inspect"));
        // A player also gets one line about the held item: nothing held, a gem, gear with no gems,
        // or each socketed gem as id@rarity in socket order.
        assertEquals(List.of(cap, "No held item to inspect."), run(player, "gems inspect"));
        player.method_5673(class_1304.field_6173, gem("ruby", "rare"));
        assertEquals(List.of(cap, "Held gem: zenith:ruby at zenith:rare."), run(player, "gems inspect"));
        player.method_5673(class_1304.field_6173, sword("steel"));
        assertEquals(List.of(cap, "Held item has no socketed gems."), run(player, "gems inspect"));
        player.method_5673(class_1304.field_6173, socketed(socketed(sword("steel"), gem("ruby", "rare")), gem("opal", "epic")));
        assertEquals(List.of(cap, "Socketed gems: zenith:ruby@zenith:rare, zenith:opal@zenith:epic"), run(player, "gems inspect"));
    }

    @Test
    void generatedLootUsesThePolicysRarityReplacementOnceWhenThatRarityIsLoaded() {
        // Each replace call writes a policy and reloads, so both policies are active: mythic to
        // epic and epic to rare.
        replace("mythic", "zenith:epic");
        replace("epic", "zenith:rare");
        // With the feature off, the policies are loaded but epic loot stays epic through both
        // overloads.
        assertEquals(List.of("zenith:epic", "zenith:epic"), lootRarities("epic"));
        TestHost.configure(TestHost.featuresOn("zenith_item_policy"));
        assertEquals(List.of("zenith:rare", "zenith:rare"), lootRarities("epic"));
        // Replaced once on both overloads: mythic becomes epic, not epic and then rare.
        assertEquals(List.of("zenith:epic", "zenith:epic"), lootRarities("mythic"));
        // This overwrites epic's policy file with a replacement to legendary, a rarity this server
        // never loads, so the replacement is skipped and epic loot stays epic.
        replace("epic", "zenith:legendary");
        assertEquals(List.of("zenith:epic", "zenith:epic"), lootRarities("epic"));
    }

    /**
     * Each call builds a new stack of test:<metal>_sword, so tests needing separate swords simply
     * call it again.
     */
    private static class_1799 sword(String metal) {
        return new class_1799(TestHost.item("test:" + metal + "_sword"));
    }

    /**
     * Reads the rarity id string stored under affix_data, for example "zenith:common".
     */
    private static String rarityOf(class_1799 stack) {
        return stack.method_7969().method_10562("affix_data").method_10558("rarity");
    }

    /**
     * JSON in this file uses single quotes, swapped to double quotes before TestHost.pack adds the
     * file to the server's pack.
     */
    private void write(String path, String json) {
        TestHost.pack(server, path, json.replace('\'', '"'));
    }

    /**
     * For example, replace("epic", "zenith:rare") writes item_policies/epic.json as policy
     * test:no_epic, matching zenith:epic. Unlike restrict, it reloads at once.
     */
    private void replace(String rarity, String replacement) {
        write("test/cydaro_rebalance/item_policies/" + rarity + ".json", "{'schema_version': 1, 'policy_id': 'test:no_" + rarity
                + "', 'match': {'zenith_rarities': ['zenith:" + rarity + "']}, 'actions': {'generated_rarity_replacement': '" + replacement + "'}}");
        server.reloadResources();
    }

    /**
     * One file per affix, named after it, with body spliced in as the remaining top-level fields.
     * A second call for the same affix replaces the first, and the caller must reload.
     */
    private void restrict(String affix, String body) {
        write("test/cydaro_rebalance/item_affix_restrictions/" + affix + ".json", "{'schema_version': 1, 'affix': 'zenith:" + affix + "', " + body + "}");
    }

    private static LootRarity rarity(String name) {
        return RarityRegistry.INSTANCE.getValue(new class_2960("zenith", name));
    }

    /**
     * Asks LootController for the affixes it would offer stack at the given rarity and type, with
     * current as the affixes already on the item turned into registry holders. It returns ids as
     * strings so sets compare regardless of order.
     */
    private static Set<String> pool(class_1799 stack, String rarity, AffixType type, String... current) {
        return Set.copyOf(LootController.getAvailableAffixes(stack, rarity(rarity), Set.copyOf(Stream.of(current)
                .map(affix -> AffixRegistry.INSTANCE.holder(new class_2960(affix))).toList()), type).stream().map(h -> h.getId().toString()).toList());
    }

    /**
     * Gem names and rarities are looked up under the zenith namespace. With gem_rules on, the
     * result reflects the cap, as gemRulesCapNewGemsAndRefuseTheCuttingTable shows.
     */
    private static class_1799 gem(String name, String rarity) {
        return GemRegistry.createGemStack(GemRegistry.INSTANCE.getValue(new class_2960("zenith", name)), rarity(rarity));
    }

    /**
     * Appends the gem's saved NBT to the gems list under affix_data and writes the compound back.
     * It changes and returns gear itself, so nested calls socket gems left to right; 10 is the NBT
     * compound type for the list lookup.
     */
    private static class_1799 socketed(class_1799 gear, class_1799 gem) {
        class_2487 data = gear.method_7948().method_10562("affix_data");
        class_2499 gems = data.method_10554("gems", 10);
        gems.add(gem.method_7953(new class_2487()));
        data.method_10566("gems", gems);
        gear.method_7948().method_10566("affix_data", data);
        return gear;
    }

    /**
     * Fires the CanSocket event for gear and gem and returns the combined answer: DEFAULT leaves
     * the decision to Zenith and FALSE refuses.
     */
    private static TriState canSocket(class_1799 gear, class_1799 gem) {
        return ItemSocketingEvent.CanSocket.CAN_SOCKET.invoker().canSocket(new ItemSocketingEvent.CanSocket(gear, gem));
    }

    /** The rarity a steel sword is generated at through each createLootItem overload (without, then with a category). */
    private static List<String> lootRarities(String rarity) {
        class_1799 stack = sword("steel");
        // Each overload gets its own fresh random source, and both results are read the same way.
        return List.of(rarityOf(LootController.createLootItem(stack, rarity(rarity), class_5819.method_43047())),
                rarityOf(LootController.createLootItem(stack, LootCategory.forItem(stack), rarity(rarity), class_5819.method_43047())));
    }

    /**
     * Permission level 2 lets the cydaro_rebalance commands run, and the held stack goes into the
     * slot the commands read as the held item.
     */
    private class_3222 player(class_1799 held) {
        class_3222 player = TestHost.join(server, "Op");
        player.permissionLevel = 2;
        player.method_5673(class_1304.field_6173, held);
        return player;
    }

    /**
     * Every command in this class is under cydaro_rebalance, so callers pass only the subcommand.
     */
    private static List<String> run(class_3222 player, String command) {
        return TestHost.run(player, "cydaro_rebalance " + command);
    }
}
