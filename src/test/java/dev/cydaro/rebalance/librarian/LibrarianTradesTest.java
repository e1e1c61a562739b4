/*
 * Runs librarian book trades on a started server. librarian() spawns a villager at a given level
 * and fills its offers. The tests then open the trade, send select packets as the client would,
 * buy through clicks, and check the offer, the state packets sent back and the offer states saved
 * in the villager's NBT. Each selection carries the handler's sync id, slot 0, a revision and an
 * enchantment id. The tests show a selection refused for a stale revision, a disallowed id,
 * another player or a bought slot, and each refused choice of book resends the state. librarian()
 * and buy() are shared with the client search test.
 */
package dev.cydaro.rebalance.librarian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Librarian book trades on a started server: a librarian, a player trading through the merchant screen handler. */
class LibrarianTradesTest {
    /** Enchantments another mod might add: a treasure one and a treasure curse. */
    static final class_2960 TREASURE = new class_2960("cydaro_test", "treasure_book");
    static final class_2960 CURSE = new class_2960("cydaro_test", "curse_book");
    /**
     * The mod's own enchantment, used here as an excluded id.
     */
    static final class_2960 SUBJUGATION = new class_2960("cydaro_rebalance", "subjugation");
    /**
     * Never registered, so choosing or including it can match no enchantment.
     */
    static final class_2960 UNKNOWN = new class_2960("cydaro_test", "unregistered");

    static {
        for (class_2960 id : new class_2960[] {TREASURE, CURSE}) {
            // Registers each id only once, even though both test classes use the same registry.
            if (!class_7923.field_41176.method_10250(id)) {
                class_2378.method_10230(class_7923.field_41176, id, new class_1887(
                        class_1887.class_1888.field_9088, class_1886.field_9074, new class_1304[] {class_1304.field_6173}) {
                    @Override public boolean method_8193() { return true; }
                    // Reference comparison works because id is the same constant object taken from
                    // the array.
                    @Override public boolean method_8195() { return id == CURSE; }
                });
            }
        }
    }

    private MinecraftServer server;
    private class_3222 player;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        player = TestHost.join(server, "Reader");
    }

    @AfterEach
    void stop() {
        server.stop();
        TestHost.configure(null);
    }

    @Test
    void newBookOfferBecomesAnAllowedLevelOneBookAtThePolicyPrice() {
        class_1646 villager = librarian(player, 1);
        class_1914 offer = villager.method_8264().get(0);
        class_2960 book = LibrarianTradeService.selectedEnchantment(offer).orElseThrow();
        // Any allowed level 1 candidate may be chosen; the test only requires that it is in the
        // list.
        assertTrue(candidates().contains(book));
        assertEquals(1, class_1772.method_7806(offer.method_8250()).size());
        assertEquals(1, class_1772.method_7806(offer.method_8250()).method_10602(0).method_10568("lvl"));
        // Treasure books cost double, so dividing by 2 recovers the base price, which must lie
        // between 5 and 19.
        int base = offer.method_8246().method_7947() / (book.equals(TREASURE) ? 2 : 1);
        assertTrue(base >= 5 && base <= 19, "price " + offer.method_8246().method_7947());
        // One saved entry with the chosen book, the flag false and revision 0L; buying a book
        // later sets the flag to true.
        assertEquals(List.of(new LibrarianOfferState(0, 1, false, book, 0L)), saved(villager));
    }

    @Test
    void openingTheTradeSendsTheStateAndChoosingABookRewritesTheOffer() {
        class_1646 villager = librarian(player, 1);
        int syncId = openTrade(villager);
        assertEquals(syncId, lastState().syncId());
        assertEquals(candidates(), lastState().slots().get(0).candidates());
        class_2960 other = otherCandidate();
        // Clears the recorded packets so the check below sees only what this selection sent.
        player.sentPackets.clear();
        select(player, syncId, 0L, other);
        class_1914 offer = villager.method_8264().get(0);
        assertEquals(other, LibrarianTradeService.selectedEnchantment(offer).orElseThrow());
        // The price is recomputed from the villager id, slot 0, the new book and its treasure flag
        // under the active settings.
        assertEquals(LibrarianTradePolicy.price(villager.method_5667(), 0, other, other.equals(TREASURE),
                ServerConfigManager.active().librarianTrades()), offer.method_8246().method_7947());
        assertTrue(player.sentPackets.stream().anyMatch(packet -> packet instanceof class_3222.TradeOffersPacket));
        assertEquals(List.of(new LibrarianOfferState(0, 1, false, other, 1L)), saved(villager));
        assertEquals(1L, lastState().slots().get(0).revision());
    }

    @Test
    void refusedSelectionsLeaveTheOfferAndResendTheState() {
        TestHost.configure("{\"schema_version\": 12, \"librarian_trades\": {\"excluded_enchantments\": [\"" + SUBJUGATION + "\"]}}");
        class_1646 villager = librarian(player, 1);
        int syncId = openTrade(villager);
        class_2960 chosen = lastState().slots().get(0).selectedEnchantment();
        class_2960 other = otherCandidate();
        // Counts the state packets so far; each of the four refused selections below must add one.
        int sends = states().size();
        // Revision 5L does not match the current 0, so this selection is refused.
        select(player, syncId, 5L, other);
        for (class_2960 refused : new class_2960[] {SUBJUGATION, CURSE, UNKNOWN}) {
            select(player, syncId, 0L, refused);
        }
        assertEquals(sends + 4, states().size());
        // A second player sends the right revision for a trade it does not have open, and the
        // saved state must not change.
        select(TestHost.join(server, "Stranger"), syncId, 0L, other);
        assertEquals(List.of(new LibrarianOfferState(0, 1, false, chosen, 0L)), saved(villager));
        buy(player);
        // Revision 1L is current after the purchase, but the slot is bought, so the book stays.
        select(player, syncId, 1L, other);
        assertEquals(List.of(new LibrarianOfferState(0, 1, true, chosen, 1L)), saved(villager));
    }

    @Test
    void buyingABookLocksItsSlot() {
        class_1646 villager = librarian(player, 1);
        openTrade(villager);
        class_2960 chosen = lastState().slots().get(0).selectedEnchantment();
        // The purchase leaves the expected item on the cursor, and the slot state moves to bought
        // with revision 1 and no candidates.
        assertTrue(buy(player).method_31574(class_1802.field_8598));
        assertEquals(new LibrarianTradeSnapshot.Slot(0, 1, true, chosen, 1L, List.of()), lastState().slots().get(0));
        assertEquals(List.of(new LibrarianOfferState(0, 1, true, chosen, 1L)), saved(villager));
    }

    @Test
    void purchaseOfAnOfferNoLongerAllowedIsStopped() {
        class_1646 villager = librarian(player, 1);
        int syncId = openTrade(villager);
        class_2960 chosen = lastState().slots().get(0).selectedEnchantment();
        // Excludes the chosen book while the trade is open, so the purchase must be stopped.
        TestHost.configure("{\"schema_version\": 12, \"librarian_trades\": {\"excluded_enchantments\": [\"" + chosen + "\"]}}");
        assertTrue(buy(player).method_7960());
        assertEquals("This offer has changed. Check it before trading.", lastOverlay());
        class_2960 first = candidates().get(0);
        // The offer is rewritten to the first allowed candidate, and its revision goes to 1.
        assertEquals(first, LibrarianTradeService.selectedEnchantment(villager.method_8264().get(0)).orElseThrow());
        assertEquals(List.of(new LibrarianOfferState(0, 1, false, first, 1L)), saved(villager));

        // Only an unregistered id is included, so no book is allowed, and taking from output slot
        // 2 is refused with no use recorded.
        TestHost.configure("{\"schema_version\": 12, \"librarian_trades\": {\"included_enchantments\": [\"" + UNKNOWN + "\"]}}");
        player.field_13987.clickSlot(syncId, 2, 0, class_1713.field_7790);
        assertTrue(player.field_7512.method_34255().method_7960());
        assertEquals("This offer is no longer allowed.", lastOverlay());
        assertEquals(0, villager.method_8264().get(0).method_8249());
        // The same refusal must hold for a quick-move click on the output slot.
        player.field_13987.clickSlot(syncId, 2, 0, class_1713.field_7794);
        assertEquals(0, villager.method_8264().get(0).method_8249(), "a shift-click is refused as well");
    }

    @Test
    void statesAreSavedAndSurviveInfectionAndCure() {
        class_1646 villager = librarian(player, 1);
        select(player, openTrade(villager), 0L, TREASURE);
        List<LibrarianOfferState> states = saved(villager);
        // A save and load through NBT must return the same states.
        assertEquals(states, saved(reload(villager)));

        // Closes the trade before the infection so the villager has no open handler.
        player.method_7346();
        class_1641 zombie = class_1641.fromVillager(villager);
        // The zombie is saved and loaded and the original discarded, so the states pass through
        // NBT again before the cure.
        class_1641 reloaded = (class_1641) reload(zombie);
        zombie.method_31472();
        class_3218 world = player.method_51469();
        world.method_8649(reloaded);
        // Starts the cure with the player's id and a count of 1; a single server tick then
        // produces the cured villager.
        reloaded.method_7199(player.method_5667(), 1);
        server.tick();
        class_1646 cured = (class_1646) StreamSupport.stream(world.method_27909().spliterator(), false)
                .filter(entity -> entity instanceof class_1646).findFirst().orElseThrow();
        // The cured villager is a new entity, yet it carries the same states and book.
        assertNotEquals(villager, cured);
        assertEquals(states, saved(cured));
        assertEquals(TREASURE, LibrarianTradeService.selectedEnchantment(cured.method_8264().get(0)).orElseThrow());
    }

    @Test
    void policySettingsDecideTheBooks() {
        // Fixes the base price at 10 with a treasure multiplier of 2.5; each format call fills in
        // the included id, the treasure and curse flags, and the id that gets a minimum villager
        // level of 3.
        String settings = "{\"schema_version\": 12, \"librarian_trades\": {\"base_price_minimum\": 10, \"base_price_maximum\": 10, "
                + "\"treasure_price_multiplier\": 2.5, \"included_enchantments\": [\"%s\"], \"allow_treasure_enchantments\": %s, "
                + "\"allow_curses\": %s, \"minimum_villager_levels\": {\"%s\": 3}}}";
        TestHost.configure(String.format(settings, TREASURE, true, false, TREASURE));
        // Level 2 is below TREASURE's minimum of 3, and TREASURE is the only included book, so
        // this librarian gets no book.
        assertEquals(List.of(), saved(librarian(player, 2)));
        class_1646 master = librarian(player, 3);
        assertEquals(TREASURE, saved(master).get(0).selectedEnchantment());
        // 10 times 2.5 gives 25 for the treasure book.
        assertEquals(25, master.method_8264().get(0).method_8246().method_7947());
        TestHost.configure(String.format(settings, TREASURE, false, false, CURSE));
        // Treasure books are not allowed, so the only included book is refused.
        assertEquals(List.of(), saved(librarian(player, 1)));
        TestHost.configure(String.format(settings, CURSE, true, false, TREASURE));
        // CURSE is included but curses are not allowed, so there is no book.
        assertEquals(List.of(), saved(librarian(player, 1)));
        TestHost.configure(String.format(settings, CURSE, true, true, TREASURE));
        assertEquals(CURSE, saved(librarian(player, 1)).get(0).selectedEnchantment());
        TestHost.configure(String.format(settings.replace("included", "excluded"), TREASURE, true, false, CURSE));
        // TREASURE is excluded, and CURSE needs level 3 with curses off, so a non-treasure book is
        // chosen at the plain price of 10.
        assertEquals(10, librarian(player, 1).method_8264().get(0).method_8246().method_7947());
    }

    /** A librarian beside the player, its offers filled as on a first look. */
    static class_1646 librarian(class_3222 player, int level) {
        class_1646 villager = class_1299.field_6077.method_5883(player.method_51469());
        // One block further along x from the player, with both angles at 0.
        villager.method_5808(player.method_23317() + 1, player.method_23318(), player.method_23321(), 0, 0);
        villager.method_7195(new class_3850(class_3852.field_17060, level));
        player.method_51469().method_8649(villager);
        villager.method_8264();
        return villager;
    }

    /** Pays from the hotbar into the trade slots and takes the output, as a player's clicks do; returns the cursor. */
    static class_1799 buy(class_3222 player) {
        // Puts the two payment stacks in hotbar slots 0 and 1: 64 of the first item and one of the
        // second.
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8687, 64));
        player.method_31548().method_5447(1, new class_1799(class_1802.field_8529));
        // Picks up handler slot 30 and drops it on trade input 0, then does the same for slot 31
        // onto input 1, then takes output slot 2; 30 and 31 are where hotbar slots 0 and 1 appear
        // in this handler.
        for (int slot : new int[] {30, 0, 31, 1, 2}) {
            player.field_13987.clickSlot(player.field_7512.field_7763, slot, 0, class_1713.field_7790);
        }
        return player.field_7512.method_34255();
    }

    private static List<class_2960> candidates() {
        // The candidates allowed at villager level 1 under the active settings.
        return LibrarianTradePolicy.candidates(1, ServerConfigManager.active().librarianTrades());
    }

    private int openTrade(class_1646 villager) {
        player.field_13987.interactEntity(villager, class_1268.field_5808);
        return player.field_7512.field_7763;
    }

    private class_2960 otherCandidate() {
        LibrarianTradeSnapshot.Slot slot = lastState().slots().get(0);
        return slot.candidates().stream().filter(id -> !id.equals(slot.selectedEnchantment())).findFirst().orElseThrow();
    }

    private void select(class_3222 from, int syncId, long revision, class_2960 enchantment) {
        class_2540 buffer = new class_2540();
        // Writes sync id, slot 0, revision and id in the order the server reads them.
        buffer.method_10804(syncId).method_10804(0).method_10791(revision).method_10812(enchantment);
        ServerNetworkingImpl.receive(from, LibrarianTradeNetwork.SELECT_PACKET_ID, buffer);
        // One tick lets the server handle the delivered packet before the test checks the result.
        server.tick();
    }

    private List<LibrarianTradeSnapshot> states() {
        // Decodes every state packet sent to the player, oldest first, so lastState() is the
        // newest.
        return TestHost.sent(player, LibrarianTradeNetwork.STATE_PACKET_ID).stream().map(LibrarianTradeSnapshot::read).toList();
    }

    private LibrarianTradeSnapshot lastState() {
        return states().get(states().size() - 1);
    }

    private String lastOverlay() {
        return player.overlayMessages.get(player.overlayMessages.size() - 1).getString();
    }

    private class_1297 reload(class_1297 entity) {
        class_2487 nbt = new class_2487();
        entity.method_5662(nbt);
        // Saves the entity and builds a new one from that data in the player's world, so a test
        // sees only what was saved.
        return class_1299.method_5892(nbt, player.method_51469()).orElseThrow();
    }

    private static List<LibrarianOfferState> saved(class_1297 entity) {
        // Reads the saved list with tag type 10, the NBT compound id; each entry must parse, or
        // orElseThrow fails the test.
        class_2499 list = entity.method_5647(new class_2487()).method_10554("CydaroSearchableLibrarianOffers", 10);
        return IntStream.range(0, list.size())
                .mapToObj(index -> LibrarianOfferState.fromNbt(list.method_10602(index)).orElseThrow()).toList();
    }
}
