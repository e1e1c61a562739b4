/*
 * Tests the mod's Goety focus spells on a started server, with one caster holding 1000 souls at y
 * -60 and allies placed through wolf(). Every cast goes through cast(), which checks the spell's
 * conditions and spends its default soul cost before the spell runs, so a refused cast leaves the
 * soul count unchanged. Focus state is read by casting entities to FocusEffectCarrier, and the
 * mod's console command inspects or clears it. start() and stop() give each test a fresh server
 * and end with configure(null).
 */
package dev.cydaro.rebalance.focus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.common.items.magic.MagicFocus;
import com.Polarice3.Goety.common.magic.Spell;
import com.Polarice3.Goety.common.magic.SpellStat;
import com.Polarice3.Goety.utils.SEHelper;

import dev.cydaro.rebalance.TestHost;

import java.util.List;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FocusSpellsTest {
    private MinecraftServer server;
    private class_3218 world;
    private class_3222 player;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        world = server.method_30002();
        player = TestHost.join(server, "caster");
        player.method_5814(0.5, -60, 0.5);
        // 1000 souls covers every cast in these tests, and each soul-count assertion starts from
        // this value.
        SEHelper.setSESouls(player, 1000);
    }

    @AfterEach
    void stop() {
        server.stop();
        // Keeps a configuration changed by one test from carrying over into the next.
        TestHost.configure(null);
    }

    @Test
    void focusSpellsActOnTheCastersAllies() {
        // Placed at 30, 30, well away from the caster at 0.5, 0.5, so the regroup check below
        // shows that the ally was moved.
        class_1321 ally = wolf(world, 30, 30);
        cast("regroup_focus");
        assertTrue(ally.method_5858(player) < 4.0);
        // Sets the ally to 2.0 so the half_hearted cast can be measured: the assertion expects
        // 12.0 on the ally and 10.0 on the caster afterwards.
        ally.method_6033(2.0F);
        cast("half_hearted_focus");
        assertEquals(List.of(12.0F, 10.0F), List.of(ally.method_6032(), player.method_6032()));
        cast("totemic_sacrifice_focus");
        assertEquals(List.of(1, 1), List.of(state(player).cydaroRebalance$getSacrificeStacks(), state(ally).cydaroRebalance$getReviveCharges()));
        // This first shared_pain cast runs before the survival_overhaul vulnerability effect is
        // registered, and the check after it expects the ally without the tested effect.
        cast("shared_pain_focus");
        assertFalse(ally.method_6059(class_1294.field_5907));
        // Registers the effect under the survival_overhaul id during the test, so the second
        // shared_pain cast finds it in the registry.
        class_1291 vulnerability = class_2378.method_10230(class_7923.field_41174,
                new class_2960("survival_overhaul", "vulnerability"), new class_1291(class_4081.field_18272, 0) { });
        cast("shared_pain_focus");
        assertTrue(ally.method_6059(class_1294.field_5907) && player.method_6059(vulnerability));
        // Five casts succeeded, so the expected balance is 1000 - 10 - 300 = 690.
        assertEquals(1000 - 10 - 3 * 100, SEHelper.getSESouls(player));
    }

    @Test
    void spellsRefuseOutsideTheirRules() {
        class_1321 ally = wolf(world, 60, 60);
        ally.method_6033(2.0F);
        // Turning off the goety_focuses feature makes conditionsMet refuse the regroup cast, so it
        // costs nothing.
        TestHost.configure("{\"schema_version\": 12, \"features\": {\"goety_focuses\": false}}");
        cast("regroup_focus");
        TestHost.configure("{\"schema_version\": 12, \"goety_focuses\": {\"half_hearted_enabled\": false}}");
        cast("half_hearted_focus");
        // The ally still sits at 60.5 (60 plus the 0.5 that wolf() adds) with 2.0, and the souls
        // stay at 1000, because both casts were refused before decreaseSouls.
        assertEquals(List.of(60.5, 2.0F, 1000), List.of(ally.method_23317(), ally.method_6032(), SEHelper.getSESouls(player)));
        TestHost.configure(null);
        // Five casts against a cap of four: the fifth is refused, so 1000 - 4 * 100 = 600 souls
        // remain, as asserted below.
        for (int cast = 0; cast < 5; cast++) {
            cast("totemic_sacrifice_focus");
        }
        cast("half_hearted_focus");
        assertEquals(List.of("Totemic Sacrifice is already at its maximum.", "Half-Hearted cannot be cast during a Totemic Sacrifice."),
                TestHost.strings(player.overlayMessages));
        assertEquals(List.of(4, 4, 600, 2.0F), List.of(state(player).cydaroRebalance$getSacrificeStacks(),
                state(ally).cydaroRebalance$getReviveCharges(), SEHelper.getSESouls(player), ally.method_6032()));
        // Clears the caster's focus state through the console, removing the Totemic Sacrifice that
        // blocked half_hearted.
        TestHost.console(server, "cydaro_rebalance focus_effects clear " + player.method_5667());
        // With the caster at 10.0, the same cast that took the ally from 2.0 to 12.0 now leaves
        // the caster failing the check that follows.
        player.method_6033(10.0F);
        cast("half_hearted_focus");
        assertTrue(ally.method_6032() == 12.0F && !player.method_5805());
    }

    @Test
    void regroupRecoversUnloadedAlliesAcrossDimensionsUntilItsTimeLimit() {
        // Three allies: one 800 blocks out, one in a second dimension, and one removed from the
        // world with a removal reason; the regroup message counts all three.
        class_1321 far = wolf(world, 800, 800), nether = wolf(server.method_3847(class_1937.field_25180), 0, 0), lost = wolf(world, -800, -800);
        lost.method_5650(class_1297.class_5529.field_27002);
        server.tick();
        cast("regroup_focus");
        assertEquals("Bringing back 3 allies from unloaded chunks.", player.overlayMessages.get(0).getString());
        tick(5);
        for (class_1321 ally : List.of(far, nether)) {
            // Both allies are looked up in the caster's world, so the one from the other dimension
            // must have been brought across; 9.0 is the bound on the compared value.
            assertTrue(world.method_14190(ally.method_5667()).method_5858(player) < 9.0);
        }
        // 200 more ticks pass the regroup's time limit, so the lost ally, when added back at 100,
        // -60, 100, must stay where it is placed.
        tick(200);
        lost.method_36209();
        lost.method_5814(100, -60, 100);
        world.method_8649(lost);
        tick(2);
        assertEquals(100.0, lost.method_23317());
    }

    @Test
    void focusStateTicksIsSavedAndRevivesOncePerCharge() {
        class_1321 ally = wolf(world, 40, 40);
        cast("totemic_sacrifice_focus");
        cast("totemic_sacrifice_focus");
        // Two casts give the ally two revive charges, as the inspect line reports, along with no
        // sacrifice stacks of its own; ten ticks let the effects appear.
        tick(10);
        assertEquals(List.of(1, 1), List.of(ally.method_6112(effect("totemic_revival")).method_5578(),
                player.method_6112(effect("totemic_sacrifice")).method_5578()));
        assertTrue(TestHost.console(server, "cydaro_rebalance focus_effects inspect " + ally.method_5667()).get(0)
                .contains("revive charges 2 (71990 ticks, restores 20.0 health), sacrifice stacks 0"));
        // The ally at 40.5 lies in chunk 2, 2 (40 / 16 = 2). Unloading and loading that chunk
        // writes the focus state out and reads it back, and the ally must then be fetched again as
        // a new object.
        world.unloadChunk(2, 2);
        world.method_8497(2, 2);
        class_1321 loaded = (class_1321) world.method_14190(ally.method_5667());
        // The remaining count is still 71990 after the reload, so the state is saved together with
        // its count.
        assertEquals(List.of(2, 71990), List.of(state(loaded).cydaroRebalance$getReviveCharges(), state(loaded).cydaroRebalance$getReviveTicks()));
        loaded.method_6033(5.0F);
        // Two charges mean two lethal hits each end with the ally restored to 20.0; the third hit
        // finds no charge left.
        for (boolean survives : new boolean[] {true, true, false}) {
            loaded.method_5643(loaded.method_48923().method_48830(), 1000.0F);
            assertEquals(survives, loaded.method_5805() && loaded.method_6032() == 20.0F);
        }
        assertFalse(loaded.method_6059(effect("totemic_revival")));
        player.method_5643(player.method_48923().method_48830(), 1000.0F);
        // method_14556 gives a new player object, and the sacrifice stacks must carry over onto
        // it.
        class_3222 respawned = server.method_3760().method_14556(player, false);
        tick(1);
        assertEquals(List.of(2, 1), List.of(state(respawned).cydaroRebalance$getSacrificeStacks(),
                respawned.method_6112(effect("totemic_sacrifice")).method_5578()));
        TestHost.console(server, "cydaro_rebalance focus_effects clear " + respawned.method_5667());
        // After the clear, both the runtime check and the effect are gone.
        assertTrue(!FocusEffectRuntime.hasSacrifice(respawned) && !respawned.method_6059(effect("totemic_sacrifice")));
    }

    @Test
    void expiredStateIsDroppedAndTheCommandNeedsAnOperator() {
        class_1321 ally = wolf(world, 40, 40);
        // Sets two stacks with 3 ticks left: the effect is still present after 2 ticks and gone
        // after the third.
        state(ally).cydaroRebalance$setSacrificeState(2, 3);
        tick(2);
        assertEquals(1, ally.method_6112(effect("totemic_sacrifice")).method_5578());
        tick(1);
        // After expiry, the entity's written data must lack the focus-state key, so expired state
        // is dropped rather than saved.
        class_2487 saved = new class_2487();
        ally.method_5652(saved);
        assertTrue(!ally.method_6059(effect("totemic_sacrifice")) && !saved.method_10545("cydaro_rebalance_focus_effects"));
        // The player has default permissions here, so the command run from its source returns 0
        // and records an error.
        class_2168 source = player.method_5671();
        assertEquals(0, server.method_3734().method_44252(source, "cydaro_rebalance focus_effects clear " + ally.method_5667()));
        assertFalse(source.errors.isEmpty());
    }

    /** As a Goety wand casts a focus. */
    private void cast(String focus) {
        // Fetches the spell from the focus item registered under the given cydaro_rebalance id.
        Spell spell = ((MagicFocus) class_7923.field_41178.method_10223(new class_2960("cydaro_rebalance", focus))).getSpell();
        // The && order matters: souls are spent only when the conditions hold, and the spell runs
        // only when the souls were taken.
        if (spell.conditionsMet(world, player) && SEHelper.decreaseSouls(player, spell.defaultSoulCost())) {
            spell.SpellResult(world, player, class_1799.field_8037, new SpellStat());
        }
    }

    private class_1321 wolf(class_3218 in, double x, double z) {
        class_1321 wolf = new class_1321(class_1299.field_6055, in);
        wolf.method_6170(player);
        // Centres the ally in its block by adding 0.5 to x and z at the caster's height of -60,
        // then adds it to the given world, which may differ from the caster's.
        wolf.method_5814(x + 0.5, -60, z + 0.5);
        in.method_8649(wolf);
        return wolf;
    }

    private static class_1291 effect(String path) {
        return class_7923.field_41174.method_10223(new class_2960("cydaro_rebalance", path));
    }

    /**
     * A plain cast, so an entity that does not implement FocusEffectCarrier throws
     * ClassCastException.
     */
    private static FocusEffectCarrier state(class_1309 entity) {
        return (FocusEffectCarrier) entity;
    }

    private void tick(int ticks) {
        TestHost.tick(server, ticks);
    }
}
