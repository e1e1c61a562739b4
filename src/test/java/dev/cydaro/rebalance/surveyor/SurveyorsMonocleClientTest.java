/*
 * Drives a started test server and the real client together to check the monocle's client side:
 * key G, the search screen, ClientMonocleState and the outline boxes. join starts the server,
 * joins through Main and can put the monocle on; tick advances the server and then the client, and
 * updates reach ClientMonocleState only through that pairing. The screen is worked through
 * simulated clicks and typed characters, and drawnBoxes counts outlines from one rendered frame.
 * tearDown leaves, stops the server and resets the configuration, so each test starts from a fresh
 * world.
 */
package dev.cydaro.rebalance.surveyor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.client.surveyor.ClientMonocleState;
import dev.cydaro.rebalance.client.surveyor.SurveyorsMonocleSearchScreen;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_286;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The monocle from the client: key G, the search screen, the kept positions and the outline boxes. */
@Tag("client")
class SurveyorsMonocleClientTest {
    /**
     * One client instance serves every test, while server and player are replaced on each join.
     */
    final class_310 client = class_310.method_1551();
    MinecraftServer server;
    class_3222 player;

    @AfterEach
    void tearDown() {
        // The client leaves first, and the server is stopped only when join got far enough to
        // start it.
        Main.leave();
        if (server != null) server.stop();
        TestHost.configure(null);
    }

    void join(boolean wearing) {
        // The same configure(null) reset that tearDown uses, so no settings from another test
        // carry over.
        TestHost.configure(null);
        server = TestHost.startServer();
        player = Main.join(server);
        // Chunk coordinates 0, 0 hold every block the tests place, from (2, -50, 2) to (9, -40,
        // 9).
        player.method_51469().method_8497(0, 0);
        if (wearing) SurveyorsMonocleTest.wear(player, SurveyorsMonocleTest.monocle());
        // One round of ticks lets both sides see the worn monocle before a test presses G.
        tick();
    }

    void tick() {
        server.tick();
        client.method_1574();
    }

    class_437 pressG() {
        // Registers a press of G, and method_1574 then handles it. The returned field_1755 is null
        // when no screen opened, which the first test asserts for a player without the monocle.
        class_304.method_1420(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_G));
        client.method_1574();
        return client.field_1755;
    }

    static void type(class_437 screen, String text) {
        // Assumes the first child is the text field and clicks one pixel inside its corner to
        // focus it before any character is sent.
        class_339 field = (class_339) screen.method_25396().get(0);
        screen.method_25402(field.method_46426() + 1, field.method_46427() + 1, 0);
        for (char c : text.toCharArray()) screen.method_25400(c, 0);
    }

    /**
     * Keeps only buttons with both flags set, in child order, so tests can slice the list by
     * position, such as rows 0 to 4 and then the footer.
     */
    static List<String> buttons(class_437 screen) {
        return screen.method_25396().stream().filter(child -> child instanceof class_4185 button
                        && button.field_22764 && button.field_22763)
                .map(child -> ((class_4185) child).method_25369().getString()).toList();
    }

    static void click(class_437 screen, String label) {
        // Every child is cast to class_339, so a child of another type fails the test, as does a
        // missing label through orElseThrow.
        class_339 widget = screen.method_25396().stream().map(child -> (class_339) child)
                .filter(w -> w.field_22764 && label.equals(w.method_25369().getString())).findFirst().orElseThrow();
        screen.method_25402(widget.method_46426() + 1, widget.method_46427() + 1, 0);
    }

    /** Boxes the outline renderer drew this frame (twelve four-vertex ribbons each). */
    int drawnBoxes() {
        // Clearing lastDrawn first makes a frame that draws nothing count as 0. Each box is 12
        // ribbons of 4 vertices, so 96 vertices give 2 boxes.
        class_286.lastDrawn = null;
        client.method_1523(true);
        return class_286.lastDrawn == null ? 0 : class_286.lastDrawn.vertexCount() / 48;
    }

    @Test
    void keyOpensSearchAndTheChosenBlockIsOutlinedPerCluster() {
        join(false);
        assertNull(pressG());
        assertEquals("Wear the Surveyor's Monocle to search.", client.field_1724.overlayMessages.get(0).getString());
        SurveyorsMonocleTest.wear(player, SurveyorsMonocleTest.monocle());
        class_3218 world = player.method_51469();
        // a and b sit one block apart vertically and merge into one box, while far stands alone.
        class_2338 a = new class_2338(2, -50, 2), b = new class_2338(2, -49, 2), far = new class_2338(9, -40, 9);
        SurveyorsMonocleTest.place(world, a, b, far);
        tick();
        class_437 screen = pressG();
        assertInstanceOf(SurveyorsMonocleSearchScreen.class, screen);
        type(screen, "diamond");
        // The row label is the translation key, two spaces, then the block id in brackets.
        click(screen, "block.minecraft.diamond_ore  [minecraft:diamond_ore]");
        assertNull(client.field_1755, "choosing returns to the parent");
        // Three paired ticks carry the request, the scan and its updates back to the client.
        for (int i = 0; i < 3; i++) tick();
        assertEquals(List.of(a, b, far), ClientMonocleState.visiblePositions(client));
        assertEquals(2, drawnBoxes(), "two touching ores make one box");
        // The positions drop far straight away, without a tick, once its block is replaced.
        world.method_8501(far, class_2246.field_10340.method_9564());
        assertEquals(List.of(a, b), ClientMonocleState.visiblePositions(client), "a mined ore is no longer shown");
        assertEquals(1, drawnBoxes());
        // One client tick, with no server tick, is enough for the client to clear.
        SurveyorsMonocleTest.wear(player, SurveyorsMonocleTest.NONE);
        client.method_1574();
        assertEquals(List.of(), ClientMonocleState.visiblePositions(client), "the client clears as the monocle comes off");
    }

    @Test
    void searchListFiltersPagesAndClears() {
        join(true);
        class_437 screen = pressG();
        // Resizing to the same size reruns init, so the layout is built a second time.
        screen.method_25423(client, screen.field_22789, screen.field_22790); // a resize runs init again
        assertEquals(List.of("Clear", "Next"), buttons(screen).subList(5, 7), "five rows on a 240 px screen, then the footer");
        click(screen, "Next");
        assertTrue(buttons(screen).contains("Previous"));
        type(screen, "minecraft:dirt");
        // Typing the full id leaves one match and one page, so Next and Previous are gone.
        assertEquals(List.of("block.minecraft.dirt  [minecraft:dirt]", "Clear"), buttons(screen));
        // One backspace turns minecraft:dirt into minecraft:dir, and typing zzz then gives
        // minecraft:dirzzz, which matches nothing and leaves only Clear.
        screen.method_25404(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        type(screen, "zzz");
        assertEquals(List.of("Clear"), buttons(screen));
        // Selecting directly on the client state, with a tick to send it, stands in for choosing a
        // row.
        ClientMonocleState.select(new net.minecraft.class_2960("minecraft:bedrock"));
        tick();
        screen = pressG();
        type(screen, "bedrock");
        // The current target's row is wrapped in > and < and shows no bracketed id.
        assertEquals("> block.minecraft.bedrock <", buttons(screen).get(0), "the current target is marked");
        click(screen, "Clear");
        tick();
        assertTrue(ClientMonocleState.targetId().isEmpty());
        assertEquals(0, drawnBoxes());
        // Clear also reaches the server, whose last update is CLEARED.
        List<MonocleScanUpdate> updates = SurveyorsMonocleTest.updates(player);
        assertEquals(MonocleScanUpdate.Status.CLEARED, updates.get(updates.size() - 1).status());
    }
}
