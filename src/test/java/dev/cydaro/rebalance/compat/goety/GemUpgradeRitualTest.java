/*
 * Drives a Goety dark altar ritual that raises a gem on the altar by one rarity, using a material
 * on a nearby pedestal and the player's souls. start loads five rarities and two gem definitions,
 * applies RULES and joins a player with 10,000 souls. It then places the altar at (0, -60, 0) and
 * the pedestal at (2, -60, 0) in the overworld. Each test puts a material on the pedestal, calls
 * startRitual with a gem stack, and advances the server tick by tick. It then reads the gem's
 * rarity tag, the pedestal slot, the souls and the overlay messages.
 */
package dev.cydaro.rebalance.compat.goety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.common.blocks.entities.DarkAltarBlockEntity;
import com.Polarice3.Goety.common.blocks.entities.PedestalBlockEntity;
import com.Polarice3.Goety.utils.SEHelper;

import dev.cydaro.rebalance.TestHost;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GemUpgradeRitualTest {
    /**
     * The first %s is the goety_gem_rituals flag; the second fills the first entry of
     * rank_maximum_qualities, the only one the tests change.
     */
    private static final String RULES = "{\"schema_version\": 12, \"features\": {\"gem_rules\": true, \"goety_gem_rituals\": %s},"
            + " \"gems\": {\"rank_maximum_qualities\": [\"%s\", \"zenith:rare\", \"zenith:epic\", \"zenith:mythic\", \"zenith:mythic\"]}}";
    private MinecraftServer server;
    private class_3222 player;
    private DarkAltarBlockEntity altar;
    private PedestalBlockEntity pedestal;

    @BeforeEach
    void start() {
        List<String> files = new ArrayList<>(TestHost.rarities("common", "uncommon", "rare", "epic", "mythic"));
        // ruby spans common to mythic, while chip tops out at uncommon, so an uncommon chip has no
        // rarity left to rise to.
        files.addAll(List.of("zenith/gems/ruby.json", "{\"min_rarity\": \"zenith:common\", \"max_rarity\": \"zenith:mythic\"}",
                "zenith/gems/chip.json", "{\"min_rarity\": \"zenith:common\", \"max_rarity\": \"zenith:uncommon\"}"));
        server = TestHost.startServer(files.toArray(String[]::new));
        TestHost.configure(RULES.formatted(true, "zenith:rare"));
        player = TestHost.join(server, "ritualist");
        SEHelper.setSESouls(player, 10_000);
        class_3218 world = server.method_30002();
        class_2680 state = class_2246.field_10124.method_9564();
        altar = new DarkAltarBlockEntity(new class_2338(0, -60, 0), state);
        altar.method_31662(world);
        pedestal = new PedestalBlockEntity(new class_2338(2, -60, 0), state);
        pedestal.method_31662(world);
    }

    @AfterEach
    void stop() {
        pedestal.method_11012();
        server.stop();
        TestHost.configure(null);
    }

    @Test
    void gemOnTheDarkAltarRisesOneRarityAtTheRitualsEnd() {
        pedestal.itemStackHandler.setStackInSlot(0, TestHost.stack("zenith:uncommon_material"));
        // The ritual takes 30 ticks: after 29 the gem is still common and the material still sits
        // on the pedestal. On the 30th the gem becomes uncommon, the material is used up and 100
        // souls are spent, leaving 9,900.
        assertTrue(altar.startRitual(player, gem("ruby", "common")));
        tick(29);
        assertEquals(List.of("zenith:common", 1), List.of(altarRarity(), pedestal.itemStackHandler.getStackInSlot(0).method_7947()));
        tick(1);
        assertEquals("zenith:uncommon", altarRarity());
        assertTrue(pedestal.itemStackHandler.getStackInSlot(0).method_7960());
        assertEquals(10_000 - 100, SEHelper.getSESouls(player));
    }

    @Test
    void invalidOrRankLockedGemsDoNotStartAndChangesMidRitualStopIt() {
        pedestal.itemStackHandler.setStackInSlot(0, TestHost.stack("zenith:rare_material"));
        // Refused because an uncommon chip is already at its maximum rarity.
        assertFalse(altar.startRitual(player, gem("chip", "uncommon")));
        pedestal.itemStackHandler.setStackInSlot(0, TestHost.stack("zenith:epic_material"));
        // Refused because rare to epic would pass the configured first rank maximum of
        // zenith:rare.
        assertFalse(altar.startRitual(player, gem("ruby", "rare")));
        // With the ritual flag off, even a valid common-to-uncommon ruby is refused; none of the
        // three refusals cost souls.
        TestHost.configure(RULES.formatted(false, "zenith:rare"));
        pedestal.itemStackHandler.setStackInSlot(0, TestHost.stack("zenith:uncommon_material"));
        assertFalse(altar.startRitual(player, gem("ruby", "common")));
        assertEquals(10_000, SEHelper.getSESouls(player));

        TestHost.configure(RULES.formatted(true, "zenith:rare"));
        ritualUntilItsLastTick();
        // Lowering the maximum to zenith:common before the last tick makes the upgrade invalid at
        // the end, which produces the first message.
        TestHost.configure(RULES.formatted(true, "zenith:common"));
        tick(1);
        ritualUntilItsLastTick();
        // Emptying the pedestal before the last tick of the second ritual produces the second
        // message; after both failures the gem stays common.
        pedestal.itemStackHandler.setStackInSlot(0, class_1799.field_8037);
        tick(1);
        assertEquals(List.of("The gem can no longer be upgraded. The ritual failed.", "The ritual materials changed. The gem was not upgraded."),
                TestHost.strings(player.overlayMessages));
        assertEquals("zenith:common", altarRarity());
    }

    /** Runs a common-to-uncommon ritual to just before its last tick, on which no validity check falls. */
    private void ritualUntilItsLastTick() {
        // Waits until game time modulo 20 is 5, for example time 25, so each ritual starts at the
        // same point of a 20-tick cycle.
        while (server.method_30002().method_8510() % 20 != 5) {
            tick(1);
        }
        // The caller may have lowered the maximum or emptied the pedestal, so both are restored
        // before the new ritual starts.
        TestHost.configure(RULES.formatted(true, "zenith:rare"));
        pedestal.itemStackHandler.setStackInSlot(0, TestHost.stack("zenith:uncommon_material"));
        assertTrue(altar.startRitual(player, gem("ruby", "common")));
        tick(29);
    }

    private String altarRarity() {
        // Reads the "rarity" string inside the "affix_data" compound of the altar's slot 0 stack;
        // this needs a tagged gem in that slot.
        return altar.itemStackHandler.getStackInSlot(0).method_7969().method_10562("affix_data").method_10558("rarity");
    }

    private static class_1799 gem(String gem, String rarity) {
        // Both ids are looked up in the zenith namespace, so gem("ruby", "common") means
        // zenith:ruby at zenith:common.
        return GemRegistry.createGemStack(GemRegistry.INSTANCE.getValue(new class_2960("zenith", gem)),
                RarityRegistry.INSTANCE.getValue(new class_2960("zenith", rarity)));
    }

    private void tick(int ticks) {
        TestHost.tick(server, ticks);
    }
}
