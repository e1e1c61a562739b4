/*
 * Checks on a joined client that a levelable item's tooltip carries the weapon level cap line for
 * the current rank only while the caps flag is on, and that other items never get it. It reuses
 * CAPS and SWORD from WeaponLevelCapTest and resets the config after each test.
 */
package dev.cydaro.rebalance.compat.weaponleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The weapon level cap line on a joined client's tooltips. */
@Tag("client")
class WeaponLevelCapTooltipClientTest {
    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    private static List<String> tooltip(class_1799 stack) {
        List<String> lines = TestHost.strings(stack.method_7950(class_310.method_1551().field_1724, class_1836.field_41070));
        // Drops the first tooltip line and keeps only the lines after it, so the assertions see
        // just the added cap line or nothing.
        return lines.subList(1, lines.size());
    }

    @Test
    void levelableItemsShowTheSyncedCapWhileTheFlagIsOn() {
        TestHost.configure(WeaponLevelCapTest.CAPS.formatted(true));
        MinecraftServer server = TestHost.startServer();
        try {
            class_1792 sword = TestHost.item(WeaponLevelCapTest.SWORD);
            Main.join(server);
            // The starting rank's cap is the first CAPS entry, 2.
            assertEquals(List.of("Weapon level cap: 2"), tooltip(new class_1799(sword)));
            assertEquals(List.of(), tooltip(new class_1799(class_1802.field_8687)));

            WorldRankManager.setRank(server, WorldRank.RANK_1);
            // After the rank changes to Rank 1, the tooltip shows 3 without a rejoin.
            assertEquals(List.of("Weapon level cap: 3"), tooltip(new class_1799(sword)));
            TestHost.configure(WeaponLevelCapTest.CAPS.formatted(false));
            // With the flag off, the cap line disappears even though the rank is unchanged.
            assertEquals(List.of(), tooltip(new class_1799(sword)));
        } finally {
            Main.leave();
            server.stop();
        }
    }
}
