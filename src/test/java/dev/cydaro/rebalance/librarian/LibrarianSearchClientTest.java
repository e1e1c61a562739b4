/*
 * Drives the librarian enchantment search on the client against an integrated server. openTrade()
 * makes a level 1 librarian and opens its trade on the server, then builds the client handler and
 * merchant screen by hand using the server's sync id. The tests click widgets by their index among
 * the screen's children, then read the result back from ClientLibrarianTradeState and the
 * villager's offers. The static block registers enough enchantments for the search results to span
 * two pages.
 */
package dev.cydaro.rebalance.librarian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.client.librarian.ClientLibrarianTradeState;
import dev.cydaro.rebalance.client.librarian.LibrarianEnchantmentSearchScreen;

import java.util.List;

import net.minecraft.*;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The librarian search from the merchant screen, the client joined to an integrated server. */
@Tag("client")
class LibrarianSearchClientTest {
    static {
        // Nine more enchantments: with the mod's three and the server test's treasure book, the search has two pages.
        for (int index = 1; index <= 9; index++) {
            class_2960 id = new class_2960("cydaro_test", "page_book_" + index);
            // The registry outlives the test class, so an id that is already present is not added
            // a second time.
            if (!class_7923.field_41176.method_10250(id)) {
                class_2378.method_10230(class_7923.field_41176, id,
                        new class_1887(class_1887.class_1888.field_9087, class_1886.field_9074, new class_1304[0]) { });
            }
        }
    }

    private MinecraftServer server;
    private class_3222 player;
    /**
     * Every test uses this one client instance, and method_1507 swaps its screen.
     */
    private final class_310 client = class_310.method_1551();
    private class_1646 villager;
    private class_492 screen;

    @BeforeEach
    void openTrade() {
        server = TestHost.startServer();
        player = Main.join(server);
        // librarian() from the server test makes the villager, and the interaction opens its trade
        // on the server, which gives player.field_7512 its sync id.
        villager = LibrarianTradesTest.librarian(player, 1);
        player.field_13987.interactEntity(villager, class_1268.field_5808);
        // What the client does for the open-screen packet; its merchant stands in for the game's SimpleMerchant.
        class_746 clientPlayer = client.field_1724;
        // Reusing the server handler's sync id lets packets from this client screen match the
        // trade open on the server.
        class_1728 handler = new class_1728(player.field_7512.field_7763, clientPlayer.method_31548(), new class_1915() {
            private class_1657 customer = clientPlayer;
            @Override public void method_8259(class_1657 customer) { this.customer = customer; }
            @Override public class_1657 method_8257() { return customer; }
            @Override public class_1916 method_8264() { return new class_1916(); }
            @Override public void method_8262(class_1914 offer) { }
            @Override public int method_19269() { return 0; }
            @Override public boolean method_19270() { return false; }
        });
        clientPlayer.field_7512 = handler;
        screen = new class_492(handler, clientPlayer.method_31548(), villager.method_5476());
        client.method_1507(screen);
    }

    @AfterEach
    void leave() {
        client.method_1507(null);
        Main.leave();
        server.stop();
        TestHost.configure(null);
    }

    @Test
    void choosingInTheSearchRewritesTheBookAndReturnsToTheOpenTrade() {
        LibrarianTradeSnapshot.Slot slot = clientSlot();
        // Takes the first candidate other than the selected one, so choosing it in the search
        // changes the offer.
        class_2960 other = slot.candidates().stream().filter(id -> !id.equals(slot.selectedEnchantment())).findFirst().orElseThrow();
        LibrarianEnchantmentSearchScreen search = openSearch();
        // Types the full id one character at a time, narrowing the list to one result.
        other.toString().chars().forEach(character -> search.method_25400((char) character, 0));
        assertEquals(1, results(search).size());
        click(search, results(search).get(0));

        assertSame(screen, client.field_1755);
        assertEquals(other, LibrarianTradeService.selectedEnchantment(villager.method_8264().get(0)).orElseThrow());
        // The revision goes from 0 to 1 after one accepted choice.
        assertEquals(1L, clientSlot().revision());
        // The villager keeps the player as its customer after the search, so the trade stays open.
        assertSame(player, villager.method_8257());
        assertTrue(screen.method_17577().method_7597(client.field_1724));
    }

    @Test
    void searchPagesAndBackAndTheButtonOnlyForAnUnlockedSlot() {
        LibrarianEnchantmentSearchScreen search = openSearch();
        // Resizing runs init again, and the widget indexes below must still hold afterwards.
        search.method_25423(client, search.field_22789, search.field_22790); // a resize runs init again
        List<class_339> widgets = widgets(search);
        // Thirteen enchantments (nine from the static block, the mod's three and the treasure
        // book) split into 8 on page one and 5 on page two.
        assertEquals(8, results(search).size());
        // Widget 9 steps back a page and is inactive on page one; widget 10 steps forward.
        assertFalse(widgets.get(9).field_22763);
        click(search, widgets.get(10));
        assertEquals(5, results(search).size());
        click(search, widgets.get(9));
        // Back on page one, widget 0 is the text field, and typing zzz matches nothing.
        click(search, widgets.get(0));
        "zzz".chars().forEach(character -> search.method_25400((char) character, 0));
        assertEquals(0, results(search).size());
        // Widget 11 returns to the merchant screen with the trade still open.
        click(search, widgets.get(11));
        assertSame(screen, client.field_1755);
        assertTrue(screen.method_17577().method_7597(client.field_1724));

        // Choosing the second offer hides the search button, and choosing the first, the unlocked
        // book slot, shows it again.
        click(screen, widgets(screen).get(1));
        assertFalse(buttonShown());
        click(screen, widgets(screen).get(0));
        assertTrue(buttonShown());
        openSearch();
        // Pointing the client player at its own inventory handler makes the next client tick close
        // the search screen, which no longer matches an open trade.
        client.field_1724.field_7512 = client.field_1724.field_7498;
        client.method_1574();
        assertNull(client.field_1755);
        client.field_1724.field_7512 = screen.method_17577();
        client.method_1507(screen);
        // Buying locks the slot, so the button stays hidden.
        LibrarianTradesTest.buy(player);
        assertFalse(buttonShown());
    }

    private LibrarianTradeSnapshot.Slot clientSlot() {
        // Slot 0 of the state received for the open handler's sync id.
        return ClientLibrarianTradeState.slot(screen.method_17577().field_7763, 0).orElseThrow();
    }

    private boolean buttonShown() {
        // Renders a frame first so the screen updates which widgets are visible.
        client.method_1523(true);
        List<class_339> widgets = widgets(screen);
        // The search button is the last child of the merchant screen.
        return widgets.get(widgets.size() - 1).field_22764;
    }

    private LibrarianEnchantmentSearchScreen openSearch() {
        List<class_339> widgets = widgets(screen);
        click(screen, widgets.get(widgets.size() - 1));
        return (LibrarianEnchantmentSearchScreen) client.field_1755;
    }

    private static List<class_339> widgets(class_437 screen) {
        return screen.method_25396().stream().map(child -> (class_339) child).toList();
    }

    private static List<class_339> results(LibrarianEnchantmentSearchScreen search) {
        // Children 1 to 8 are the result slots; hidden ones are filtered out, so the size is the
        // number of results shown.
        return widgets(search).subList(1, 9).stream().filter(widget -> widget.field_22764).toList();
    }

    private static void click(class_437 screen, class_339 widget) {
        // Presses button 0 one pixel inside the widget's top-left corner.
        screen.method_25402(widget.method_46426() + 1, widget.method_46427() + 1, 0);
    }
}
