/*
 * Tests that item policy and stack-legality rules rewrite stacks at each point where an item
 * reaches or is held by a player: item entities, inventories, containers, chest loot, menu clicks,
 * the creative packet, give, loaded mobs, login, dimension change, rank change, config change and
 * policy reload. start() writes Zenith's rarities, gem t:ruby limited to common through mythic and
 * the swap policy, then starts the server and joins a player. ids() and rarities() read slots
 * back, and gem() and gear() build stacks whose affix data the world rank then clamps.
 */
package dev.cydaro.rebalance.legality;

import static dev.cydaro.rebalance.TestHost.POLICIES;
import static dev.cydaro.rebalance.TestHost.id;
import static dev.cydaro.rebalance.TestHost.policy;
import static dev.cydaro.rebalance.TestHost.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.util.*;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A policy turns zenith:uncommon_material (U) into a book; the pack also holds Zenith's rarities and a gem t:ruby. */
class StackLegalityTest {
    /**
     * Policies and world ranks only; gem_rules stays off, which the gated policy in a later test
     * depends on.
     */
    private static final String ON = TestHost.featuresOn("zenith_item_policy", "world_progression");
    /**
     * Gem and gear rules, without the item policy feature.
     */
    private static final String ALL = TestHost.featuresOn("world_progression", "gem_rules", "zenith_stack_legality");
    private static final String U = "zenith:uncommon_material";
    private static final String BOOK = "minecraft:book";
    private MinecraftServer server;
    private class_3222 player;
    private class_1661 inventory;

    @BeforeEach
    void start() throws Exception {
        TestHost.configure(ON);
        List<String> files = new ArrayList<>(TestHost.rarities("common", "uncommon", "rare", "epic", "mythic", "ancient"));
        files.addAll(List.of("t/gems/ruby.json", "{\"min_rarity\": \"zenith:common\", \"max_rarity\": \"zenith:mythic\"}",
                POLICIES + "swap.json", policy("t:swap", U, "{\"existing_item\": \"replace\", \"replacement_item\": \"" + BOOK + "\"}")));
        server = TestHost.startServer(files.toArray(String[]::new));
        join();
    }

    @AfterEach
    void stop() {
        server.stop();
        TestHost.configure(null);
    }

    private void join() {
        player = TestHost.join(server, "Alex");
        // Permission level 2 lets the player run the gems inspect command used by inspect().
        player.permissionLevel = 2;
        inventory = player.method_31548();
    }

    private List<String> ids(int... slots) {
        // Each slot becomes its item id through TestHost.id, and the tests compare against "empty"
        // for an empty slot.
        return Arrays.stream(slots).mapToObj(slot -> id(inventory.method_5438(slot))).toList();
    }

    @Test
    void itemEntityIsCheckedWhenCreatedAndWhenPickedUp() {
        // Created under ON, the item entity already holds a book before it is added to any world.
        assertEquals(BOOK, id(new class_1542(player.method_37908(), 0, -60, 0, stack(U)).method_6983()));
        // Features are off while the entity is added, so it still holds U when the policy comes
        // back on, and only the pickup can convert it.
        TestHost.configure(TestHost.featuresOn());
        class_1542 lying = new class_1542(player.method_37908(), 0, -60, 0, stack(U));
        player.method_37908().method_8649(lying);
        TestHost.configure(ON);
        lying.method_5694(player);
        assertEquals(List.of(BOOK), ids(0));
    }

    @Test
    void insertionIntoSimplePlayerAndLootInventories() {
        class_1277 box = new class_1277(1);
        box.method_5491(stack(U));
        inventory.method_7398(stack(U));
        // Here the chest gets its world before the insert, so the insert itself must convert the
        // stack.
        class_2621 chest = new class_2621(new class_2338(0, -60, 0), class_2246.field_10124.method_9564(), 27);
        chest.method_31662(player.method_37908());
        chest.method_5447(0, stack(U));
        assertEquals(List.of(BOOK, BOOK, BOOK), List.of(id(box.method_5438(0)), id(inventory.method_5438(0)), id(chest.method_5438(0))));
    }

    @Test
    void openedContainerIsChecked() {
        class_2621 chest = new class_2621(new class_2338(0, -60, 0), class_2246.field_10124.method_9564(), 27);
        // Inserted before the chest has a world, so nothing converts the stack until the open
        // below.
        chest.method_5447(0, stack(U));
        chest.method_31662(player.method_37908());
        player.method_17355(chest);
        assertEquals(BOOK, id(chest.method_5438(0)));
    }

    @Test
    void chestLootFollowsThePolicyLootAction() {
        String pool = "{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"%s\"}]}";
        // The table rolls one mythic and one rare material; block must drop the mythic and replace
        // must turn the rare into a book, leaving exactly one non-empty slot.
        TestHost.pack(server, "t/loot_tables/chests/test.json", "{\"pools\": [" + pool.formatted("zenith:mythic_material") + ", " + pool.formatted("zenith:rare_material") + "]}",
                POLICIES + "block.json", policy("t:block", "zenith:mythic_material", "{\"loot\": \"block\"}"),
                POLICIES + "loot.json", policy("t:loot", "zenith:rare_material", "{\"loot\": \"replace\", \"replacement_item\": \"" + BOOK + "\"}"));
        server.reloadResources();
        class_2621 chest = new class_2621(new class_2338(0, -60, 0), class_2246.field_10124.method_9564(), 27);
        chest.method_31662(player.method_37908());
        // Seed 1L keeps the loot roll the same on every run.
        chest.method_11285(new class_2960("t:chests/test"), 1L);
        player.method_17355(chest);
        assertEquals(List.of(BOOK), player.field_7512.field_7761.stream().map(slot -> id(slot.method_7677())).filter(item -> !item.equals("empty")).toList());
    }

    @Test
    void menuClicksCheckTheTakenCraftingResultAndTheCursor() {
        // The result slot as crafting fills it.
        ((class_1277) player.field_7498.method_7611(0).field_7871).field_5828.set(0, stack(U));
        player.field_13987.clickSlot(0, 0, 0, class_1713.field_7790);
        assertEquals(BOOK, id(player.field_7498.method_34255()));
        // Puts U on the cursor without a click, so the click into slot 9 must convert it as it is
        // placed.
        player.field_7498.method_34254(stack(U));
        player.field_13987.clickSlot(0, 9, 0, class_1713.field_7790);
        assertEquals(List.of(BOOK), ids(9));
    }

    @Test
    void creativeInventoryPacketIsRewritten() {
        player.method_7336(class_1934.field_9220);
        // Packet slot 36 lands in inventory slot 0, as the assertion shows; both the packet's own
        // stack and the inventory must hold a book.
        class_2873 packet = new class_2873(36, stack(U));
        player.field_13987.method_12070(packet);
        assertEquals(List.of(BOOK, BOOK), List.of(id(packet.method_12479()), id(inventory.method_5438(0))));
    }

    @Test
    void givenReplacedStackKeepsOnlyWhatDidNotFit() {
        for (int slot = 0; slot < 36; slot++) {
            // Every slot is full except for one free place in slot 0, which holds 63 of 64.
            inventory.field_7547.set(slot, new class_1799(stack(BOOK).method_7909(), slot == 0 ? 63 : 64));
        }
        // As the give command does: insert, then drop what is left.
        class_1799 given = new class_1799(stack(U).method_7909(), 3);
        // Of the 3 given, the converted books fill the one free place and take slot 0 to 64; the
        // given stack keeps its U id and the 2 that did not fit, which the give command then
        // drops.
        inventory.method_7394(given);
        assertEquals(List.of(64, U, 2), List.of(inventory.method_5438(0).method_7947(), id(given), given.method_7947()));
    }

    @Test
    void mobGearIsCheckedWhenLoadedFromDisk() {
        TestHost.configure(TestHost.featuresOn("zenith_item_policy", "world_progression", "zenith_stack_legality"));
        class_3218 world = player.method_51469();
        class_1308 zombie = class_1299.field_6051.method_5883(world);
        // x and z of 400.5 fall in chunk 25, 25 (400 / 16 = 25), the chunk that is unloaded and
        // reloaded below.
        zombie.method_5814(400.5, -60, 400.5);
        zombie.method_5673(class_1304.field_6173, stack(U));
        // Epic gear is above the Rank 0 cap, so loading must clear its rarity; stack legality is
        // on here, unlike in ON.
        zombie.method_5673(class_1304.field_6171, gear("epic", "common"));
        world.method_8649(zombie);
        world.unloadChunk(25, 25);
        world.method_8497(25, 25);
        class_1308 loaded = (class_1308) world.method_14190(zombie.method_5667());
        assertEquals(List.of(BOOK, ""), List.of(id(loaded.method_6047()),
                loaded.method_6079().method_7969().method_10562("affix_data").method_10558("rarity")));
    }

    @Test
    void loginAndDimensionChangeCheckHeldItems() {
        // Set straight into the list to bypass insertion checks, so only the dimension change can
        // convert it.
        inventory.field_7547.set(0, stack(U));
        player.method_5731(server.method_3847(class_1937.field_25180));
        // The same holds for slot 1, which only the logout and the new join can convert.
        inventory.field_7547.set(1, stack(U));
        server.method_3760().method_14611(player);
        join();
        assertEquals(List.of(BOOK, BOOK), ids(0, 1));
    }

    @Test
    void worldRankConfigAndPolicyReloadsCheckHeldItems() {
        inventory.field_7547.set(0, stack(U));
        // The rank change alone converts slot 0, the config change then converts slot 1, and the
        // policy reload deletes the books themselves.
        WorldRankManager.setRank(server, WorldRank.RANK_1);
        assertEquals(List.of(BOOK), ids(0));
        inventory.field_7547.set(1, stack(U));
        TestHost.configure(ON);
        assertEquals(List.of(BOOK, BOOK), ids(0, 1));
        TestHost.pack(server, POLICIES + "gone.json", policy("t:gone", BOOK, "{\"existing_item\": \"delete\"}"));
        server.reloadResources();
        assertEquals(List.of("empty", "empty"), ids(0, 1));
    }

    @Test
    void firstMatchByPriorityDecidesAndFlawedPoliciesKeepTheItem() {
        String delete = "{\"existing_item\": \"delete\"}";
        // keep (priority 5) and drop both match the epic material; keep wins, and since its only
        // action is hide_rei, the item stays.
        TestHost.pack(server, POLICIES + "keep.json", policy("t:keep", "zenith:epic_material", "{\"hide_rei\": true}, \"priority\": 5"),
                POLICIES + "drop.json", policy("t:drop", "zenith:epic_material", delete),
                POLICIES + "inert.json", policy("t:inert", "zenith:mythic_material", "{\"existing_item\": \"keep_inert\"}"),
                POLICIES + "gated.json", policy("t:gated", "zenith:rare_material", delete + ", \"required_feature\": \"gem_rules\""),
                POLICIES + "off.json", policy("t:off", "zenith:common_material", delete + ", \"enabled\": false"),
                POLICIES + "bad.json", policy("t:bad", "zenith:ancient_material", "{\"existing_item\": \"replace\", \"replacement_item\": \"t:none\"}"));
        // The other four keep their items: inert keeps them inert, gated needs gem_rules, which ON
        // lacks, off is disabled, and bad names a replacement item that does not exist.
        server.reloadResources();
        List<String> items = List.of("zenith:epic_material", "zenith:mythic_material", "zenith:rare_material", "zenith:common_material", "zenith:ancient_material");
        // Each item goes to the next free slot, 0 to 4, in list order.
        items.forEach(item -> inventory.method_7398(stack(item)));
        assertEquals(items, ids(0, 1, 2, 3, 4));
        // Selects the hotbar slot holding the keep_inert item; using it must return the field_5814
        // result.
        inventory.field_7545 = 1;
        assertEquals(class_1269.field_5814, player.field_13987.useItem(class_1268.field_5808));
    }

    private static class_1799 gem(String rarity) {
        // Builds a ruby gem stack at the given zenith rarity from the registries the pack filled,
        // so both t:ruby and the rarity must be present.
        return GemRegistry.createGemStack(GemRegistry.INSTANCE.getValue(new class_2960("t:ruby")),
                RarityRegistry.INSTANCE.getValue(new class_2960("zenith:" + rarity)));
    }

    /** Generated gear of {@code rarity} with one socketed gem. */
    private static class_1799 gear(String rarity, String gemRarity) {
        class_2487 data = new class_2487();
        // The affix data holds the rarity, an empty affixes compound and a gems list with one
        // socketed entry, whose tag is the gem stack's own tag.
        data.method_10582("rarity", "zenith:" + rarity);
        data.method_10566("affixes", new class_2487());
        class_2487 socketed = new class_2487();
        socketed.method_10582("id", "zenith:gem");
        socketed.method_10566("tag", gem(gemRarity).method_7969());
        class_2499 gems = new class_2499();
        gems.add(socketed);
        data.method_10566("gems", gems);
        // The affix data is carried by a book, since the rules read the tag and not the item.
        class_1799 gear = stack(BOOK);
        gear.method_7948().method_10566("affix_data", data);
        return gear;
    }

    private List<String> inspect(int slot) {
        inventory.field_7545 = slot;
        // Selecting the slot first makes the command inspect that stack.
        return TestHost.run(player, "cydaro_rebalance gems inspect");
    }

    private List<String> rarities(int... slots) {
        // Reads the rarity string stored in each slot's affix_data.
        return Arrays.stream(slots).mapToObj(slot ->
                inventory.method_5438(slot).method_7969().method_10562("affix_data").method_10558("rarity")).toList();
    }

    @Test
    void gemsAreClampedAndGearLosesItsAffixesBelowTheirRank() {
        // Built before the rules turn on and set into slots later, so they skip the Rank 0 check.
        List<class_1799> held = List.of(gem("mythic"), gear("epic", "mythic"), gear("ancient", "common"));
        inventory.method_7398(gem("epic"));
        inventory.method_7398(gear("epic", "epic"));
        // Enabling the features checks held items at once at Rank 0, whose cap is common.
        TestHost.configure(ALL);
        assertEquals(List.of("Gem quality cap: zenith:common at Rank 0. Feature: enabled.", "Held gem: t:ruby at zenith:common."), inspect(0));
        assertEquals("Socketed gems: t:ruby@zenith:common", inspect(1).get(1));
        // The epic gear in slot 1 loses its rarity at Rank 0.
        assertEquals(List.of(""), rarities(1));

        // At Rank 3 epic is the cap and epic gear is legal; ancient gear never is.
        for (int slot = 0; slot < held.size(); slot++) {
            // Set straight into the list, so only the rank change below checks them.
            inventory.field_7547.set(slot, held.get(slot));
        }
        WorldRankManager.setRank(server, WorldRank.RANK_3);
        assertEquals(List.of("zenith:epic", "zenith:epic", ""), rarities(0, 1, 2));
        assertEquals("Socketed gems: t:ruby@zenith:epic", inspect(1).get(1));
    }
}
