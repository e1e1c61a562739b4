/*
 * Tests the mod's three enchantments, apothicary, subjugation and soul sacrifice, on a started
 * server with one joined player and Goety present. Each test configures custom_enchantments,
 * equips a stack carrying the enchantment as raw NBT, then spawns wolves, zombies or Goety
 * servants. It then kills or ticks and checks ally effects, new servants, healing or soul counts.
 * The server is stopped and the configuration reset after each test.
 */
package dev.cydaro.rebalance.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.Goety;
import com.Polarice3.Goety.common.entities.ally.Summoned;
import com.Polarice3.Goety.utils.SEHelper;

import dev.cydaro.rebalance.TestHost;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomEnchantmentsTest {
    private MinecraftServer server;
    private class_3218 world;
    private class_3222 player;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        world = server.method_30002();
        player = TestHost.join(server, "enchanter");
    }

    @AfterEach
    void stop() {
        server.stop();
        TestHost.configure(null);
    }

    @Test
    void offeredOnTablesAndBooksOnlyWhileEnabled() {
        // Table offers are compared by path and level: apothicary at 1, the other two at 5.
        // apothicary_enabled false removes only apothicary, while the feature flag removes all
        // three.
        configure(true, "");
        assertEquals(Map.of("apothicary", 1, "subjugation", 5, "soul_sacrifice", 5), tableOffers());
        configure(true, "\"apothicary_enabled\": false");
        assertEquals(Map.of("subjugation", 5, "soul_sacrifice", 5), tableOffers());
        configure(false, "");
        assertEquals(Map.of(), tableOffers());
        // books closes the features object with librarian_trades on and lists the three
        // enchantments for librarian trades. Each pass spawns a fresh librarian, whose first offer
        // must come from the mod exactly when custom_enchantments is on.
        String books = "\"librarian_trades\": true}, \"librarian_trades\": {\"included_enchantments\": [\"cydaro_rebalance:apothicary\","
                + " \"cydaro_rebalance:subjugation\", \"cydaro_rebalance:soul_sacrifice\"]}}";
        for (boolean on : new boolean[] {true, false}) {
            TestHost.configure("{\"schema_version\": 12, \"features\": {\"custom_enchantments\": " + on + ", " + books);
            class_1646 librarian = new class_1646(class_1299.field_6077, world);
            librarian.method_7195(new class_3850(class_3852.field_17060, 1));
            world.method_8649(librarian);
            class_1916 offers = librarian.method_8264();
            // An empty offer list gives an empty id, which counts as not from the mod.
            String book = offers.isEmpty() ? "" : class_1772.method_7806(offers.get(0).method_8250()).method_10602(0).method_10558("id");
            assertEquals(on, book.startsWith("cydaro_rebalance:"));
        }
    }

    @Test
    void apothicarySharesBeneficialEffectsWithOwnedAlliesEachInterval() {
        // With a 5-tick interval, four ticks leave the owned wolf without effects, and the fifth
        // tick shares them.
        configure(true, "\"apothicary_share_interval_ticks\": 5");
        player.method_5673(class_1304.field_6174, enchanted(CydaroEnchantments.APOTHICARY, 1));
        class_1321 ally = wolf(player), stray = wolf(null);
        player.method_6092(new class_1293(class_1294.field_5907, 400, 1));
        player.method_6092(new class_1293(new class_1291(class_4081.field_18272, 0) { }, 400));
        tick(4);
        assertTrue(ally.method_6026().isEmpty());
        tick(1);
        // Only the first effect reaches the ally, keeping amplifier 1, so the anonymous second
        // effect is filtered out; the unowned wolf gets nothing.
        assertEquals(List.of(1), ally.method_6026().stream().map(class_1293::method_5578).toList());
        assertTrue(ally.method_6059(class_1294.field_5907) && stray.method_6026().isEmpty());
    }

    @Test
    void subjugationTurnsADirectKillIntoAnOwnedServant() {
        // A chance of 1.0 per level makes conversion certain at level 1. The single servant must
        // be owned by the player, not hostile and without a lifespan.
        configure(true, "\"subjugation_chance_per_level\": 1.0");
        player.method_5673(class_1304.field_6173, enchanted(CydaroEnchantments.SUBJUGATION, 1));
        kill(zombie(), player);
        List<Summoned> servants = servants();
        assertEquals(1, servants.size());
        assertTrue(servants.get(0).getTrueOwner() == player && !servants.get(0).isHostile() && !servants.get(0).hasLifespan());
    }

    @Test
    void subjugationSkipsOwnedVictimsIndirectKillsAndZeroChance() {
        configure(true, "\"subjugation_chance_per_level\": 1.0");
        player.method_5673(class_1304.field_6173, enchanted(CydaroEnchantments.SUBJUGATION, 5));
        // An already-owned Goety servant built on the zombie type, whose death must not produce a
        // servant.
        @SuppressWarnings({"unchecked", "rawtypes"})
        Summoned ownedZombie = new Summoned((class_1299) class_1299.field_6051, world);
        world.method_8649(ownedZombie);
        kill(ownedZombie, player);
        // A kill by the player's own wolf is indirect, and chance 0.0 blocks even a direct kill,
        // so none of the three kills adds a servant.
        kill(zombie(), wolf(player));
        configure(true, "\"subjugation_chance_per_level\": 0.0");
        kill(zombie(), player);
        assertEquals(0, servants().size());
    }

    @Test
    void soulSacrificeHealsAlliesInsteadOfGainingSouls() {
        configure(true, "");
        player.method_5673(class_1304.field_6173, enchanted(CydaroEnchantments.SOUL_SACRIFICE, 1));
        class_1321 ally = wolf(player);
        // The wolf starts at 1 health and must end at 11, while the player's souls stay at 0.
        ally.method_6033(1.0F);
        kill(zombie(), player);
        assertEquals(List.of(11.0F, 0), List.of(ally.method_6032(), SEHelper.getSESouls(player)));
    }

    @Test
    void soulSacrificeLeavesServantKillsAndDisabledSettingToGoety() {
        configure(true, "");
        player.method_5673(class_1304.field_6173, enchanted(CydaroEnchantments.SOUL_SACRIFICE, 1));
        // A kill by the player's servant gets no heal from the enchantment and leaves the servant
        // at 1 health. With soul_sacrifice_enabled false, the player's own kill goes to Goety,
        // giving the 20 souls checked at the end.
        Summoned servant = new Summoned(Goety.SKELETON_SERVANT, world);
        servant.setTrueOwner(player);
        world.method_8649(servant);
        servant.method_6033(1.0F);
        kill(zombie(), servant);
        configure(true, "\"soul_sacrifice_enabled\": false");
        kill(zombie(), player);
        assertEquals(List.of(20, 1.0F), List.of(SEHelper.getSESouls(player), servant.method_6032()));
    }

    /**
     * An empty settings fragment leaves every custom_enchantments setting at its default.
     */
    private static void configure(boolean on, String settings) {
        TestHost.configure("{\"schema_version\": 12, \"features\": {\"custom_enchantments\": " + on
                + "}, \"custom_enchantments\": {" + settings + "}}");
    }

    /**
     * Entries are keyed by path, so entries from other namespaces are ignored, and a later entry
     * for the same path overwrites an earlier one.
     */
    private static Map<String, Integer> tableOffers() {
        Map<String, Integer> offers = new TreeMap<>();
        for (class_1889 entry : class_1890.method_8230(45, new class_1799(class_1802.field_8529), false)) {
            class_2960 id = class_7923.field_41176.method_10221(entry.field_9300);
            if (id.method_12836().equals("cydaro_rebalance")) {
                offers.put(id.method_12832(), entry.field_9299);
            }
        }
        return offers;
    }

    /**
     * The enchantment is written directly into an Enchantments list as id and lvl on a fresh
     * stack.
     */
    private static class_1799 enchanted(class_1887 enchantment, int level) {
        class_1799 stack = new class_1799(class_1802.field_8529);
        class_2487 entry = new class_2487();
        entry.method_10582("id", class_7923.field_41176.method_10221(enchantment).toString());
        entry.method_10569("lvl", level);
        class_2499 list = new class_2499();
        list.add(entry);
        stack.method_7948().method_10566("Enchantments", list);
        return stack;
    }

    /**
     * A null owner leaves the wolf untamed, which the apothicary test uses as its control.
     */
    private class_1321 wolf(class_3222 owner) {
        class_1321 wolf = new class_1321(class_1299.field_6055, world);
        if (owner != null) {
            wolf.method_6170(owner);
        }
        world.method_8649(wolf);
        return wolf;
    }

    private class_1308 zombie() {
        class_1308 zombie = new class_1308(class_1299.field_6051, world);
        world.method_8649(zombie);
        return zombie;
    }

    /**
     * Kills with 1000 damage from a source built for a player killer, or else for any other living
     * killer.
     */
    private static void kill(class_1309 victim, class_1309 killer) {
        class_8109 sources = victim.method_48923();
        victim.method_5643(killer instanceof class_3222 p ? sources.method_48802(p) : sources.method_48812(killer), 1000.0F);
    }

    /**
     * Only living entities of type Goety.ZOMBIE_SERVANT are counted, so the skeleton servant in
     * the soul sacrifice test never appears here.
     */
    private List<Summoned> servants() {
        List<Summoned> servants = new java.util.ArrayList<>();
        world.method_27909().forEach(entity -> {
            if (entity.method_5864() == Goety.ZOMBIE_SERVANT && entity.method_5805()) {
                servants.add((Summoned) entity);
            }
        });
        return servants;
    }

    private void tick(int ticks) {
        TestHost.tick(server, ticks);
    }
}
