package dev.cydaro.rebalance.compat.goety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.common.blocks.entities.DarkAltarBlockEntity;
import com.Polarice3.Goety.common.blocks.entities.PedestalBlockEntity;
import com.Polarice3.Goety.utils.SEHelper;
import com.mojang.authlib.GameProfile;

import dev.cydaro.rebalance.TestHost;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GemUpgradeRitualTest {
    private static final String RULES = "{\"schema_version\": 12, \"features\": {\"gem_rules\": true, \"goety_gem_rituals\": %s},"
            + " \"gems\": {\"rank_maximum_qualities\": [\"%s\", \"zenith:rare\", \"zenith:epic\", \"zenith:mythic\", \"zenith:mythic\"]}}";
    private MinecraftServer server;
    private class_3222 player;
    private DarkAltarBlockEntity altar;
    private PedestalBlockEntity pedestal;

    @BeforeEach
    void start() throws IOException {
        server = TestHost.startServer();
        Path pack = server.worldDirectory().toPath().resolve("datapacks/gems");
        write(pack.resolve("pack.mcmeta"), "{\"pack\": {\"pack_format\": 15, \"description\": \"\"}}");
        List<String> rarities = List.of("common", "uncommon", "rare", "epic", "mythic");
        for (String rarity : rarities) {
            write(pack.resolve("data/zenith/rarities/" + rarity + ".json"), "{\"ordinal\": " + rarities.indexOf(rarity) + "}");
        }
        write(pack.resolve("data/zenith/gems/ruby.json"), "{\"min_rarity\": \"zenith:common\", \"max_rarity\": \"zenith:mythic\"}");
        write(pack.resolve("data/zenith/gems/chip.json"), "{\"min_rarity\": \"zenith:common\", \"max_rarity\": \"zenith:uncommon\"}");
        server.reloadResources();
        TestHost.configure(RULES.formatted(true, "zenith:rare"));
        player = server.method_3760().connect(new GameProfile(UUID.randomUUID(), "ritualist"));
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
        pedestal.itemStackHandler.setStackInSlot(0, item("zenith:uncommon_material"));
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
        pedestal.itemStackHandler.setStackInSlot(0, item("zenith:rare_material"));
        assertFalse(altar.startRitual(player, gem("chip", "uncommon")));
        pedestal.itemStackHandler.setStackInSlot(0, item("zenith:epic_material"));
        assertFalse(altar.startRitual(player, gem("ruby", "rare")));
        TestHost.configure(RULES.formatted(false, "zenith:rare"));
        pedestal.itemStackHandler.setStackInSlot(0, item("zenith:uncommon_material"));
        assertFalse(altar.startRitual(player, gem("ruby", "common")));
        assertEquals(10_000, SEHelper.getSESouls(player));

        TestHost.configure(RULES.formatted(true, "zenith:rare"));
        ritualUntilItsLastTick();
        TestHost.configure(RULES.formatted(true, "zenith:common"));
        tick(1);
        ritualUntilItsLastTick();
        pedestal.itemStackHandler.setStackInSlot(0, class_1799.field_8037);
        tick(1);
        assertEquals(List.of("The gem can no longer be upgraded. The ritual failed.", "The ritual materials changed. The gem was not upgraded."),
                player.overlayMessages.stream().map(class_2561::getString).toList());
        assertEquals("zenith:common", altarRarity());
    }

    /** Runs a common-to-uncommon ritual to just before its last tick, on which no validity check falls. */
    private void ritualUntilItsLastTick() {
        while (server.method_30002().method_8510() % 20 != 5) {
            tick(1);
        }
        TestHost.configure(RULES.formatted(true, "zenith:rare"));
        pedestal.itemStackHandler.setStackInSlot(0, item("zenith:uncommon_material"));
        assertTrue(altar.startRitual(player, gem("ruby", "common")));
        tick(29);
    }

    private String altarRarity() {
        return altar.itemStackHandler.getStackInSlot(0).method_7969().method_10562("affix_data").method_10558("rarity");
    }

    private static class_1799 gem(String gem, String rarity) {
        return GemRegistry.createGemStack(GemRegistry.INSTANCE.getValue(new class_2960("zenith", gem)),
                RarityRegistry.INSTANCE.getValue(new class_2960("zenith", rarity)));
    }

    private static class_1799 item(String id) {
        return new class_1799(class_7923.field_41178.method_10223(new class_2960(id)));
    }

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
    }
}
