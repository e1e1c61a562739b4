/*
 * Runs the monocle against a started server through TestHost. start writes a JSON configuration
 * with the feature on and the given monocle settings, joins a player and puts the monocle in the
 * Trinkets head and face slot. request builds the client's packet by hand and passes it straight
 * to the server's networking receiver. updates reads replies from the player's sent packets and
 * empties that list each time, so each read sees only what came after the last one. scan ticks
 * until an ending status or 200 ticks have passed and leaves the tick count in ticks, which the
 * cache test uses to compare scan times.
 */
package dev.cydaro.rebalance.surveyor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.surveyor.MonocleScanUpdate.Status;
import dev.emi.trinkets.api.TrinketsApi;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Surveyor's Monocle on a started server: worn item, requests, scans, cache and endings. */
class SurveyorsMonocleTest {
    static final String ORE = "minecraft:diamond_ore";
    /**
     * The empty stack, passed to wear to take the monocle off.
     */
    static final class_1799 NONE = class_1799.field_8037;
    MinecraftServer server;
    /**
     * Written by scan and read by tests afterwards; it holds the number of server ticks the last
     * scan took.
     */
    int ticks;

    @AfterEach
    void tearDown() {
        if (server != null) server.stop();
        TestHost.configure(null);
    }

    static String config(String settings) {
        // settings is pasted raw into the surveyors_monocle object, so "" keeps every default and
        // several settings need commas between them, as in "\"search_radius_chunks\": 1,
        // \"maximum_results\": 300".
        return "{\"schema_version\": 12, \"features\": {\"surveyors_monocle\": true}, \"surveyors_monocle\": {" + settings + "}}";
    }

    /** A server with these monocle settings and a player wearing the monocle in its loaded chunk. */
    class_3222 start(String settings) {
        TestHost.configure(config(settings));
        server = TestHost.startServer();
        class_3222 player = TestHost.join(server, "Surveyor");
        wear(player, monocle());
        player.method_51469().method_8497(0, 0);
        server.tick();
        return player;
    }

    static class_1799 monocle() {
        return new class_1799(SurveyorsMonocleContent.SURVEYORS_MONOCLE);
    }

    static void wear(class_3222 player, class_1799 stack) {
        // orElseThrow fails when the player has no trinket component. Only slot 0 of head/face is
        // touched, and NONE empties it.
        TrinketsApi.getTrinketComponent(player).orElseThrow().getInventory().get("head").get("face").setStack(0, stack);
    }

    /** The client's request: select {@code blockId}, or clear when null. */
    static void request(class_3222 player, String blockId, int... extra) {
        // A flag byte of 1 followed by the id selects a block, and a lone 0 clears. Any extra
        // bytes come after these, so a test can send a packet with trailing data.
        class_2540 buffer = PacketByteBufs.create();
        buffer.writeByte(blockId == null ? 0 : 1);
        if (blockId != null) buffer.method_10814(blockId);
        for (int b : extra) buffer.writeByte(b);
        // The packet is handled within this call: the last test reads STARTED and CLEARED with no
        // tick in between.
        ServerNetworkingImpl.receive(player, SurveyorsMonocleManager.REQUEST_PACKET_ID, buffer);
    }

    /** The updates sent since the last call. */
    static List<MonocleScanUpdate> updates(class_3222 player) {
        // Clears every packet sent to the player, not only updates, so later reads start from an
        // empty list.
        List<MonocleScanUpdate> out = TestHost.sent(player, SurveyorsMonocleManager.UPDATE_PACKET_ID).stream().map(MonocleScanUpdate::read).toList();
        player.sentPackets.clear();
        return out;
    }

    /** Ticks until the scan ends (counted in {@link #ticks}); returns the updates sent meanwhile. */
    List<MonocleScanUpdate> scan(class_3222 player) {
        List<MonocleScanUpdate> all = new ArrayList<>();
        // The 200-tick cap keeps a scan that never ends from hanging the test. ticks is raised in
        // the loop body so that it equals the ticks run when the loop breaks.
        for (ticks = 0; ticks < 200; ) {
            server.tick();
            ticks++;
            all.addAll(updates(player));
            // Any status declared at or after COMPLETE in the enum ends the wait, not only
            // COMPLETE itself.
            if (!all.isEmpty() && all.get(all.size() - 1).status().ordinal() >= Status.COMPLETE.ordinal()) break;
        }
        return all;
    }

    static List<Status> statuses(class_3222 player) {
        return updates(player).stream().map(MonocleScanUpdate::status).toList();
    }

    void tick(int count) {
        TestHost.tick(server, count);
    }

    static List<class_2338> found(List<MonocleScanUpdate> updates) {
        // Flattens the batches in the order they were sent, so the order of the positions found
        // stays testable.
        return updates.stream().flatMap(update -> update.positions().stream()).toList();
    }

    static String lastOverlay(class_3222 player) {
        // Reads the newest overlay message and throws when there is none.
        return player.overlayMessages.get(player.overlayMessages.size() - 1).getString();
    }

    static void place(class_3218 world, class_2338... positions) {
        for (class_2338 position : positions) world.method_8501(position, class_2246.field_10442.method_9564());
    }

    @Test
    void wornMonocleGivesNightVisionAndHasItsTooltip() {
        class_3222 player = start("");
        class_1293 effect = player.method_6112(class_1294.field_5925);
        assertEquals(List.of(0, true, false, true), List.of(effect.method_5578(), effect.method_5591(),
                effect.method_5581(), effect.method_5592()));
        assertEquals(List.of("Surveyor's Monocle", "Worn in the face slot.", "Grants Night Vision while worn.",
                "Press the search key to find a block nearby.", "Only loaded chunks are searched."),
                monocle().method_7950(player, class_1836.field_41070).stream().map(class_2561::getString).toList());
        // Night vision is gone with no tick after the monocle comes off.
        wear(player, NONE);
        assertNull(player.method_6112(class_1294.field_5925));
    }

    @Test
    void nightVisionFollowsTheConfigAndLeavesOtherNightVisionAlone() {
        class_3222 player = start("\"night_vision\": false");
        // An effect with the same flags as the monocle's own is added, and a tick with
        // night_vision off removes it.
        player.method_6092(new class_1293(class_1294.field_5925, 200, 0, true, false, true));
        server.tick();
        assertNull(player.method_6112(class_1294.field_5925), "night_vision off takes the monocle's own effect");
        TestHost.configure("{\"schema_version\": 12, \"features\": {\"surveyors_monocle\": false}}");
        server.tick();
        assertNull(player.method_6112(class_1294.field_5925), "the feature off gives none");
        // This effect is added without those flags, so removing the monocle must leave it in
        // place, still with more than 220 of its 3600 ticks.
        player.method_6092(new class_1293(class_1294.field_5925, 3600));
        server.tick();
        wear(player, NONE);
        assertTrue(player.method_6112(class_1294.field_5925).method_5584() > 220, "a potion's night vision stays");
    }

    @Test
    void selectedBlockIsFoundInWatchedLoadedChunksNearestFirst() {
        class_3222 player = start("\"search_radius_chunks\": 1");
        class_3218 world = player.method_51469();
        class_2338 near = new class_2338(5, -50, 5), side = new class_2338(20, 0, 3), corner = new class_2338(-3, 10, -3);
        // With a radius of 1 chunk, the scan covers chunks -1 to 1. near is in chunk 0,0, side in
        // 1,0 and corner in -1,-1. (40, -50, 5) lies in chunk 2,0, out of range, and (3, -50, 20)
        // lies in chunk 0,1, unloaded below, so three are found, nearest chunk first.
        place(world, corner, side, near, new class_2338(40, -50, 5), new class_2338(3, -50, 20));
        world.unloadChunk(0, 1);
        request(player, ORE);
        List<MonocleScanUpdate> updates = scan(player);
        assertEquals(Status.STARTED, updates.get(0).status());
        assertEquals(Status.COMPLETE, updates.get(updates.size() - 1).status());
        assertEquals(List.of(near, side, corner), found(updates));
        assertEquals("Search complete: 3 found.", lastOverlay(player));
    }

    @Test
    void requestsAreRefusedWithTheirReasons() {
        class_3222 player = start("");
        // The ORE request has a trailing byte. With the unknown block, this tick yields a single
        // REJECTED, and its message says the block cannot be searched for.
        request(player, ORE, 7);
        request(player, "minecraft:no_such_block");
        server.tick();
        assertEquals(List.of(Status.REJECTED), statuses(player));
        assertEquals("That block cannot be searched for.", lastOverlay(player));
        request(player, ORE);
        server.tick();
        assertEquals("Searching too fast. Wait a moment.", lastOverlay(player));
        // Ten ticks outlast the default cooldown, so the next refusal is for air itself.
        tick(10);
        request(player, "minecraft:air");
        server.tick();
        assertEquals("That block cannot be searched for.", lastOverlay(player));
        wear(player, NONE);
        tick(10);
        request(player, ORE);
        server.tick();
        assertEquals("Wear the Surveyor's Monocle to search.", lastOverlay(player));
        // One REJECTED each for searching too fast, air and not wearing the monocle.
        assertEquals(List.of(Status.REJECTED, Status.REJECTED, Status.REJECTED), statuses(player));
    }

    @Test
    void scanSendsBatchesWithinTheBudgetUpToTheResultCap() {
        class_3222 player = start("\"search_radius_chunks\": 1, \"maximum_results\": 300, \"scan_budget_per_tick\": 256");
        // Chunk 1,0 is loaded too, so the bedrock found there is enough to hit the 300-result cap.
        player.method_51469().method_8497(1, 0);
        request(player, "minecraft:bedrock");
        List<MonocleScanUpdate> updates = scan(player);
        // STARTED carries no positions, batches hold at most 128, and the cap cuts the last one:
        // 128 + 128 + 44 = 300.
        assertEquals(List.of(0, 128, 128, 44), updates.stream().map(update -> update.positions().size()).toList());
        assertTrue(ticks > 3, "256 checks a tick spread a chunk over several ticks");
        assertEquals("Search complete: showing the first 300 found.", lastOverlay(player));
        // Moving to x = 40 puts the player in chunk 2, which restarts the scan. When the new scan
        // completes, the last overlay is still the completion text, with no separate restart
        // message.
        player.method_5814(40, -60, 0);
        server.tick();
        assertEquals(Status.STARTED, statuses(player).get(0), "moving to another chunk restarts the scan");
        scan(player);
        assertEquals("Search complete: showing the first 300 found.", lastOverlay(player), "a restart is not announced");
    }

    @Test
    void scannedChunkIsReusedUntilABlockInItChanges() {
        // A cooldown of 0 lets the same request repeat at once.
        class_3222 player = start("\"search_radius_chunks\": 1, \"scan_budget_per_tick\": 256, \"request_cooldown_ticks\": 0");
        class_3218 world = player.method_51469();
        place(world, new class_2338(3, -40, 3));
        request(player, ORE);
        scan(player);
        int uncached = ticks;
        request(player, ORE);
        assertEquals(1, found(scan(player)).size());
        // Replaying the cache must take under a quarter of the first scan, so 40 uncached ticks
        // would allow at most 9.
        assertTrue(ticks < uncached / 4, "the cached chunk is replayed, not scanned");
        // (9, -40, 9) is in the same chunk as the first ore, so placing it drops that chunk's
        // cached result.
        place(world, new class_2338(9, -40, 9));
        request(player, ORE);
        assertEquals(2, found(scan(player)).size());
        assertTrue(ticks >= uncached, "a block change invalidates the cached chunk");
    }

    @Test
    void scanEndsWhenTheMonocleComesOffTheDimensionOrConfigChangesOrOnClearAndDisconnect() {
        class_3222 player = start("\"request_cooldown_ticks\": 0");
        request(player, ORE);
        server.tick();
        wear(player, NONE);
        server.tick();
        // With default settings the scan completes within one tick, and taking the monocle off
        // then sends CLEARED.
        assertEquals(List.of(Status.STARTED, Status.COMPLETE, Status.CLEARED), statuses(player));
        wear(player, monocle());
        request(player, ORE);
        server.tick();
        class_3218 nether = server.method_3847(class_1937.field_25180);
        player.method_5731(nether);
        // Loads the nether chunk the player now stands in, so the next scan there has something to
        // search.
        nether.method_8497(player.method_31476().field_9181, player.method_31476().field_9180);
        server.tick();
        request(player, ORE);
        server.tick();
        TestHost.configure(config("\"request_cooldown_ticks\": 0, \"maximum_results\": 5"));
        server.tick();
        request(player, ORE);
        request(player, null);
        // Traced: request then tick gives STARTED and COMPLETE, the dimension change gives
        // CLEARED, the nether request gives STARTED and COMPLETE, the configuration change gives
        // CLEARED, and the last request and clear give STARTED and CLEARED.
        assertEquals(List.of(Status.STARTED, Status.COMPLETE, Status.CLEARED, Status.STARTED, Status.COMPLETE,
                Status.CLEARED, Status.STARTED, Status.CLEARED), statuses(player));
        TestHost.configure(TestHost.featuresOn("surveyors_monocle"));
        // Default settings bring back the default cooldown, and eleven ticks let it pass before
        // the next request.
        tick(11);
        request(player, ORE);
        server.method_3760().method_14611(player);
        // The rejoined player requests at once, with no wait, so a STARTED shows that no cooldown
        // was carried over.
        class_3222 back = server.method_3760().connect(player.method_7334());
        wear(back, monocle());
        request(back, ORE);
        assertEquals(Status.STARTED, updates(back).get(0).status(), "a rejoined player has no session and no cooldown left");
    }
}
