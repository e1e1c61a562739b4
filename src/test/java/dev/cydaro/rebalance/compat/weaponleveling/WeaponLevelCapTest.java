/*
 * Checks that Weapon Leveling levels on a held weapon are clamped to the world rank's cap from
 * CAPS, with the state before the clamp saved on the item. Each test calls start, which applies
 * the config, starts a server and joins "Leveler" with a chosen stack in slot 0. The @AfterEach
 * stops the server and resets the config. Levels change through kill XP, the mod's setlevel and
 * addpoints commands, and rank changes. Results are read through LevelingAPI,
 * WeaponLevelingItemMigration.backup and the inspect reply.
 */
package dev.cydaro.rebalance.compat.weaponleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.cydaro.rebalance.progression.WorldRankManager;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.weaponleveling.api.LevelingAPI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Weapon Leveling held to the world rank's level cap. */
class WeaponLevelCapTest {
    /**
     * %s is the weapon_leveling_caps flag; rank_level_caps has one entry per rank, so the starting
     * rank caps at 2, Rank 1 at 3 and Rank 3 at 5.
     */
    static final String CAPS = "{\"schema_version\": 12, \"features\": {\"world_progression\": true,"
            + " \"weapon_leveling_caps\": %s}, \"weapon_leveling\": {\"rank_level_caps\": [2, 3, 4, 5, 6]}}";
    /** A levelable weapon: Weapon Leveling knows weapons by their item id. */
    static final String SWORD = "test:levelable_sword";
    /**
     * Only start sets this field, so every test must call start before stop runs.
     */
    private MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
        TestHost.configure(null);
    }

    private static class_1799 sword(int level, long progress) {
        class_1799 stack = new class_1799(TestHost.item(SWORD));
        // A negative level leaves the sword with no tag at all; otherwise the level is written as
        // an int and the progress as a long.
        if (level >= 0) {
            stack.method_7948().method_10569("level", level);
            stack.method_7948().method_10544("levelprogress", progress);
        }
        return stack;
    }

    /** A server with the caps on or off and an operator holding {@code held}. */
    private class_3222 start(boolean capped, class_1799 held) {
        TestHost.configure(CAPS.formatted(capped));
        server = TestHost.startServer();
        class_3222 player = TestHost.join(server, "Leveler");
        // Permission level 2 is set before any command runs as this player, and slot 0 is what the
        // tests later read as the main-hand stack.
        player.permissionLevel = 2;
        player.method_31548().method_5447(0, held);
        return player;
    }

    private static void kill(class_3222 player, float maxHealth) {
        class_1308 mob = class_1299.field_6051.method_5883(player.method_51469());
        // Health is set to the maximum before the mob is added, then one Float.MAX_VALUE hit
        // attributed to the player kills it. The tests pass the intended kill XP as maxHealth, as
        // the 1000 case below shows.
        mob.setMaxHealth(maxHealth);
        mob.method_6033(maxHealth);
        player.method_51469().method_8649(mob);
        mob.method_5643(mob.method_48923().method_48802(player), Float.MAX_VALUE);
    }

    private static List<String> inspect(class_3222 player) {
        return TestHost.run(player, "cydaro_rebalance weapon_leveling inspect");
    }

    @Test
    void killXpLevelsTheWeaponUpToTheRankCap() {
        class_3222 player = start(true, sword(0, 0L));
        WorldRankManager.setRank(server, WorldRank.RANK_1);
        // 1000 XP would reach level 5 uncapped; Rank 1 caps at 3, with no progress kept there.
        kill(player, 1000.0F);
        // Capped at 3 for Rank 1, and the overlay message names the item by its id.
        assertEquals(3, LevelingAPI.getLevel(player.method_6047()));
        assertEquals(0L, LevelingAPI.getLevelProgress(player.method_6047()));
        assertEquals("test:levelable_sword reached level 3.", player.overlayMessages.get(0).getString());
    }

    @Test
    void levelCommandsAreClampedAfterwards() {
        class_3222 player = start(true, sword(1, 0L));
        // The one who ran the command is told, after the mod's own feedback.
        assertEquals(List.of("Held item is now level 50 with 0 progress.",
                "Cydaro world rank capped the held item at level 2; its former level was saved on the item."),
                TestHost.console(server, "weaponleveling setlevel Leveler 50"));
        // The sword starts at level 1 under the starting cap of 2, so setlevel 50 ends at 2 with
        // 50 kept in the backup.
        assertEquals(2, LevelingAPI.getLevel(player.method_6047()));
        assertEquals(50, WeaponLevelingItemMigration.backup(player.method_6047()).formerLevel());
    }

    @Test
    void inspectShowsTheCapAndTheHeldItem() {
        class_3222 player = start(true, class_1799.field_8037);
        // Rank 3 allows 5, so the level 5 sword with 40 progress is placed unclamped; dropping to
        // Rank 1 then clamps it to 3 with 0 progress and saves 5 and 40.
        WorldRankManager.setRank(server, WorldRank.RANK_3);
        player.method_31548().method_5447(0, sword(5, 40L));
        // Lowering the rank clamps what players carry.
        WorldRankManager.setRank(server, WorldRank.RANK_1);
        assertEquals(List.of("Weapon Leveling rank cap: 3 at Rank 1. Feature: enabled.", "Held item level: 3, progress: 0.",
                "Saved pre-clamp state: level 5, progress 40."), inspect(player));
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8687));
        assertEquals(List.of("Weapon Leveling rank cap: 3 at Rank 1. Feature: enabled.", "The held item is not levelable."),
                inspect(player));
        // From the console there is no held item, so only the cap line is returned.
        assertEquals(List.of("Weapon Leveling rank cap: 3 at Rank 1. Feature: enabled."),
                TestHost.console(server, "cydaro_rebalance weapon_leveling inspect"));
    }

    @Test
    void withTheFlagOffOnlyTheModsOwnMaximumApplies() {
        class_3222 player = start(false, sword(999, 0L));
        kill(player, 200_000.0F);
        // The mod's maximum is 1000, and no progress is banked there either.
        assertEquals(1000, LevelingAPI.getLevel(player.method_6047()));
        assertEquals(0L, LevelingAPI.getLevelProgress(player.method_6047()));
        // With the flag off, setlevel 50 stays at 50 and no backup is written.
        TestHost.console(server, "weaponleveling setlevel Leveler 50");
        assertEquals(50, LevelingAPI.getLevel(player.method_6047()));
        assertNull(WeaponLevelingItemMigration.backup(player.method_6047()));

        // A kill with something that is not a weapon writes no level onto it.
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8687));
        kill(player, 500.0F);
        // The stack still has no tag at all after the kill.
        assertNull(player.method_6047().method_7969());
    }

    @Test
    void clampKeepsTheHighestFormerStateAndInspectWritesNothing() {
        class_3222 player = start(true, class_1799.field_8037);
        // At the cap, any progress left counts as over the cap.
        class_1799 held = sword(2, 10L);
        player.method_31548().method_5447(0, held);
        // 10 progress plus 5 points at the cap of 2 gives 15, all of it over the cap, so progress
        // drops to 0 and 15 is saved.
        TestHost.console(server, "weaponleveling addpoints Leveler 5");
        assertEquals(0L, LevelingAPI.getLevelProgress(held));
        assertEquals(15L, WeaponLevelingItemMigration.backup(held).formerProgress());
        // A lower level clamped later does not replace the saved higher state.
        TestHost.console(server, "weaponleveling setlevel Leveler 9");
        // setlevel 9 saves 9 and clamps to 2; setlevel 4 also clamps to 2, but 4 is lower than the
        // saved 9, so the backup keeps 9.
        TestHost.console(server, "weaponleveling setlevel Leveler 4");
        WeaponLevelingItemMigration.BackupState backup = WeaponLevelingItemMigration.backup(held);
        assertEquals(9, backup.formerLevel());
        assertEquals(2, backup.clampedTo());

        class_1799 untagged = sword(-1, 0L);
        player.method_31548().method_5447(0, untagged);
        // A sword with no tag is reported as level 0 with 0 progress, and inspecting it does not
        // add a tag.
        assertTrue(inspect(player).contains("Held item level: 0, progress: 0."));
        assertNull(untagged.method_7969());
    }
}
