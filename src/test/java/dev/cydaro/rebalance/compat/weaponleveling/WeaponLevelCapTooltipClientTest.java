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
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The weapon level cap line on a joined client's tooltips. */
@Tag("client")
class WeaponLevelCapTooltipClientTest {
    private static final String CAPS = "{\"schema_version\": 12, \"features\": {\"world_progression\": true,"
            + " \"weapon_leveling_caps\": %s}, \"weapon_leveling\": {\"rank_level_caps\": [2, 3, 4, 5, 6]}}";

    @AfterEach
    void restoreDefaults() {
        TestHost.configure(null);
    }

    private static List<String> tooltip(class_1799 stack) {
        return stack.method_7950(class_310.method_1551().field_1724, class_1836.field_41070).stream()
                .skip(1).map(class_2561::getString).toList();
    }

    @Test
    void levelableItemsShowTheSyncedCapWhileTheFlagIsOn() {
        TestHost.configure(CAPS.formatted(true));
        MinecraftServer server = TestHost.startServer();
        try {
            class_1792 sword = levelableSword();
            Main.join(server);
            assertEquals(List.of("Weapon level cap: 2"), tooltip(new class_1799(sword)));
            assertEquals(List.of(), tooltip(new class_1799(class_1802.field_8687)));

            WorldRankManager.setRank(server, WorldRank.RANK_1);
            assertEquals(List.of("Weapon level cap: 3"), tooltip(new class_1799(sword)));
            TestHost.configure(CAPS.formatted(false));
            assertEquals(List.of(), tooltip(new class_1799(sword)));
        } finally {
            Main.leave();
            server.stop();
        }
    }

    /** A levelable weapon, registered once: Weapon Leveling knows weapons by their item id. */
    private static class_1792 levelableSword() {
        class_2960 id = new class_2960("test", "levelable_sword");
        if (!class_7923.field_41178.method_10250(id)) {
            class_2378.method_10230(class_7923.field_41178, id, new class_1792(new class_1792.class_1793()));
        }
        return class_7923.field_41178.method_10223(id);
    }
}
