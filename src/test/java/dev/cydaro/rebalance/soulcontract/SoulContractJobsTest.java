/*
 * Exercises Soul Contracts end to end on a fresh server per test. It covers binding an owned
 * creature with the contract item and the refusals, protection from lethal damage (revive charges
 * first, then a health floor), and when a bound pet may be removed, unloaded or moved. It also
 * covers owner death killing the pet, aggro redirected to the owner, persistence across restart,
 * the contract ids carried by pet and owner, and the operator commands. BeforeEach starts the
 * server and AfterEach stops it and resets config, so configure calls inside a test apply live.
 * The server, world and alice fields are shared by the helpers.
 */
package dev.cydaro.rebalance.soulcontract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.Goety;
import com.Polarice3.Goety.common.entities.ally.Summoned;
import dev.cydaro.rebalance.TestHost;
import dev.cydaro.rebalance.focus.FocusEffectCarrier;

import java.io.File;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoulContractJobsTest {
    /**
     * Several unrelated refusals share this one reply: a player, an ownerless wolf, a dead wolf
     * and an excluded entity type.
     */
    private static final String INVALID = "This creature cannot be bound by a Soul Contract.";
    private static final String OFF = "{\"schema_version\": 12, \"features\": {\"soul_contract\": false}}";
    private MinecraftServer server;
    private class_3218 world;
    /**
     * Set by join("Alice") or boundRex; ownerCarried reads this field, so it must be assigned
     * first.
     */
    private class_3222 alice;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        world = server.method_30002();
    }

    @AfterEach
    void stop() {
        server.stop();
        TestHost.configure(null);
    }

    @Test
    void contractItemIsInToolsTabWithTooltip() {
        class_1761 tools = class_7923.field_44687.method_10223(new class_2960("tools"));
        tools.updateEntries();
        assertTrue(tools.method_47313().stream().anyMatch(stack -> stack.method_31574(SoulContractContent.SOUL_CONTRACT)));
        // The tooltip is read with a null context, and this test expects four lines: the name and
        // three description lines.
        assertEquals(List.of("Soul Contract", "Use on a creature you own to bind it to you.",
                "While you live, the bound pet cannot die.", "When you die, the bound pet dies with you."),
                new class_1799(SoulContractContent.SOUL_CONTRACT).method_7950(null, class_1836.field_41070).stream()
                        .map(class_2561::getString).toList());
    }

    @Test
    void ownerBindsTamedPetOrGoetyServant() {
        alice = join("Alice");
        class_3222 bob = join("Bob");
        class_1321 rex = wolf(alice, "Rex");
        // A successful bind uses up the contract, so Alice's main hand is empty afterwards.
        assertEquals("Rex is now bound to you by a Soul Contract.", use(alice, rex));
        assertTrue(alice.method_6047().method_7960());
        // Bob is moved to game mode field_9220 before binding. His count of 1 afterwards shows the
        // contract is not used up in that mode.
        bob.method_7336(class_1934.field_9220);
        // The Goety servant is owned through setTrueOwner rather than taming, and it can still be
        // bound by that owner.
        Summoned ghoul = Goety.ZOMBIE_SERVANT.method_5883(world);
        ghoul.setTrueOwner(bob);
        assertEquals("Ghoul is now bound to you by a Soul Contract.", use(bob, spawn(ghoul, "Ghoul", 0.5, 1.5)));
        assertEquals(1, bob.method_6047().method_7947());
        // Each bind bumps the store revision by one: two binds give revision 2.
        assertEquals("2 Soul Contracts (revision 2):", run("inspect all").get(0));
    }

    @Test
    void refusedBindSaysWhyAndKeepsContract() {
        alice = join("Alice");
        class_3222 bob = join("Bob");
        class_1321 rex = wolf(alice, "Rex"), dead = wolf(alice, "Dead");
        // With the feature off, the refusal comes before any ownership or validity check.
        TestHost.configure(OFF);
        assertEquals("Soul Contracts are disabled on this server.", use(alice, rex));
        TestHost.configure(null);
        assertEquals("You can only bind a creature you own.", use(alice, wolf(bob, "Fang")));
        assertEquals(INVALID, use(alice, bob));
        // A wolf with no owner gets the invalid-creature reply, not the ownership reply used for
        // Bob's wolf.
        assertEquals(INVALID, use(alice, wolf(null, "Stray")));
        dead.method_5768();
        assertEquals(INVALID, use(alice, dead));
        configure("\"excluded_entity_types\": [\"minecraft:wolf\"]");
        assertEquals(INVALID, use(alice, rex));
        // None of the refusals above consumed Alice's single contract.
        assertEquals(1, alice.method_6047().method_7947());
        TestHost.configure(null);
        use(alice, rex);
        // One contract per owner: Alice is refused for Spot while Rex is bound, even with a fresh
        // contract in hand.
        assertEquals("You already hold a Soul Contract.", use(alice, wolf(alice, "Spot")));
        // Rex is handed to Bob with the same call the wolf helper uses to set an owner. The bind
        // is still refused, because the pet itself already has a contract.
        rex.method_6170(bob);
        assertEquals("This creature is already bound by a Soul Contract.", use(bob, rex));
        assertEquals(1, bob.method_6047().method_7947());
    }

    @Test
    void lethalDamageUsesRevivalThenHealthFloor() {
        // Floor 4, with 60 ticks of recovery at amplifier 2, applies only once revive charges are
        // gone.
        configure("\"protected_health_floor\": 4, \"recovery_duration_ticks\": 60, \"recovery_amplifier\": 2");
        class_1321 rex = boundRex();
        FocusEffectCarrier focus = (FocusEffectCarrier) rex;
        // One revive charge plus a health reference of 15 makes the first lethal hit restore Rex
        // to exactly 15.
        focus.cydaroRebalance$setReviveState(1, 200);
        focus.cydaroRebalance$setReviveHealthReference(15.0F);
        rex.method_5643(rex.method_48923().method_51847(), 100.0F);
        // The revive path spends the charge and adds no recovery effect; only the floor path below
        // adds one.
        assertEquals(List.of(15.0F, 0), List.of(rex.method_6032(), focus.cydaroRebalance$getReviveCharges()));
        assertFalse(rex.method_6059(class_1294.field_5924));
        rex.method_5643(rex.method_48923().method_51847(), 100.0F);
        class_1293 regeneration = rex.method_6112(class_1294.field_5924);
        // The second lethal hit finds no charges, so health drops to the floor of 4 with the
        // recovery effect at the configured 60 ticks and amplifier 2.
        assertEquals(List.of(4.0F, 60, 2), List.of(rex.method_6032(), regeneration.method_5584(), regeneration.method_5578()));
        tick(30);
        assertTrue(rex.method_5805());
    }

    @Test
    void floorCappedByMaxHealthAndUnprotectedDeathEndsContract() {
        configure("\"protected_health_floor\": 4, \"recovery_duration_ticks\": 0");
        alice = join("Alice");
        class_1321 rex = wolf(alice, "Rex");
        // A max health of 2 sits below the floor of 4, so protection can only restore Rex to 2.
        rex.setMaxHealth(2.0F);
        use(alice, rex);
        rex.method_5768();
        assertEquals(2.0F, rex.method_6032());
        assertTrue(rex.method_6026().isEmpty());
        // With the feature off the same call is no longer survived, and the contract is dropped
        // along with the pet.
        TestHost.configure(OFF);
        rex.method_5768();
        assertFalse(rex.method_5805());
        assertTrue(run("inspect all").get(0).startsWith("0 Soul Contracts"));
    }

    @Test
    void boundPetNotRemovedUnlessCapturedThatTick() {
        alice = join("Alice");
        OwnedMob imp = spawn(new OwnedMob(alice), "Imp", 1.5, 0.5);
        assertEquals("Imp is now bound to you by a Soul Contract.", use(alice, imp));
        // Both removal calls are ignored for a bound pet, and one tick later it is still present.
        imp.method_31472();
        imp.method_5650(class_1297.class_5529.field_26998);
        tick(1);
        assertFalse(imp.method_31481());
        // Writing the pet into a compound counts as capturing it this tick, so the removal right
        // after it goes through.
        imp.method_5647(new class_2487());
        imp.method_31472();
        assertTrue(imp.method_31481());
    }

    @Test
    void boundServantDoesNotConvert() {
        alice = join("Alice");
        Summoned ghoul = Goety.ZOMBIE_SERVANT.method_5883(world);
        ghoul.setTrueOwner(alice);
        use(alice, spawn(ghoul, "Ghoul", 0.5, 1.5));
        // Conversion returns null, and the world still holds only Alice and the ghoul, so no
        // replacement entity was added.
        assertNull(ghoul.method_29243(Goety.SKELETON_SERVANT, false));
        assertEquals(List.of(alice, ghoul), world.method_27909());
    }

    @Test
    void boundPetUnloadsAndChangesDimension() {
        alice = join("Alice");
        // Block coordinates near 400 fall in chunk 25 (400 / 16 = 25), the chunk unloaded below.
        alice.method_5814(400.5, -60, 400.5);
        class_1321 rex = spawn(class_1299.field_6055.method_5883(world), "Rex", 401.5, 400.5);
        rex.method_6170(alice);
        use(alice, rex);
        // Unloading the chunk is a removal the contract allows for a bound pet.
        world.unloadChunk(25, 25);
        assertTrue(rex.method_31481());
        world.method_8497(25, 25);
        // After the chunk is loaded again, the pet is moved to another world and must be found
        // there under the same UUID.
        class_1297 moved = world.method_14190(rex.method_5667()).method_5731(server.method_3847(class_1937.field_25180));
        assertSame(moved, server.method_3847(class_1937.field_25180).method_14190(rex.method_5667()));
        moved.method_31472();
        assertFalse(moved.method_31481());
        // Turning the feature off lifts the protection, so the same removal call now succeeds.
        TestHost.configure(OFF);
        moved.method_31472();
        assertTrue(moved.method_31481());
    }

    @Test
    void ownerDeathKillsPetAndEndsContract() {
        class_1321 rex = boundRex();
        alice.method_5768();
        assertTrue(text(alice).contains("Your death ends the Soul Contract: Rex dies with you."));
        assertFalse(rex.method_5805());
        // Right after the death, the contract waits in OWNER_DEATH_PENDING. It is only cleared
        // once the dead pet is removed, within 25 ticks.
        assertTrue(run("inspect all").get(1).contains("(OWNER_DEATH_PENDING)"));
        tick(25);
        assertTrue(rex.method_31481());
        assertTrue(run("inspect all").get(0).startsWith("0 Soul Contracts"));
        assertEquals(Optional.empty(), carried(rex));
        // The contract id on the pet and the pet id on the owner are both cleared with the
        // contract.
        assertEquals(Optional.empty(), ownerCarried());
    }

    @Test
    void undyingPetIsKilledDirectlyOnSixthTick() {
        alice = join("Alice");
        OwnedMob imp = spawn(new OwnedMob(alice), "Imp", 1.5, 0.5);
        // The imp now ignores all damage, so the normal death path cannot kill it.
        imp.invulnerable = true;
        use(alice, imp);
        alice.method_5768();
        // For five ticks after the owner's death the invulnerable imp survives. The sixth tick
        // kills it directly regardless of damage.
        tick(5);
        assertTrue(imp.method_5805());
        tick(1);
        assertFalse(imp.method_5805());
        tick(20);
        assertTrue(imp.method_31481());
        assertTrue(run("inspect all").get(0).startsWith("0 Soul Contracts"));
    }

    @Test
    void mobsAndWardensTurnOnOwner() {
        class_1321 rex = boundRex();
        class_1308 zombie = spawn(class_1299.field_6051.method_5883(world), "Zombie", 4.5, 0.5);
        // The zombie is told to target Rex but ends up targeting Alice.
        zombie.method_5980(rex);
        assertSame(alice, zombie.method_5968());
        class_7260 warden = spawn(class_1299.field_38095.method_5883(world), "Warden", 4.5, 4.5);
        // Anger aimed at Rex is recorded against Alice, and an attack target set to Rex also
        // resolves to her.
        warden.method_42212(rex, 80, false);
        assertEquals(Optional.of(alice), warden.method_42215());
        warden.method_43274(rex);
        assertSame(alice, warden.method_5968());
    }

    @Test
    void aggroDroppedWhenOwnerNotTargetable() {
        configure("\"aggro_redirect_maximum_distance\": 16");
        class_1321 rex = boundRex();
        class_1308 zombie = spawn(class_1299.field_6051.method_5883(world), "Zombie", 4.5, 0.5);
        class_7260 warden = spawn(class_1299.field_38095.method_5883(world), "Warden", 4.5, 4.5);
        // In game mode field_9220 Alice cannot be targeted. Neither mob takes her, and neither
        // falls back to Rex: the aggro is dropped.
        alice.method_7336(class_1934.field_9220);
        zombie.method_5980(rex);
        warden.method_18868().method_18878(class_4140.field_22355, rex);
        assertNull(zombie.method_5968());
        assertNull(warden.method_5968());
        alice.method_7336(class_1934.field_9215);
        // At x = 30.5 Alice is 26 blocks from the zombie at x = 4.5, past the 16-block limit, so
        // the redirect is dropped again.
        alice.method_5814(30.5, -60, 0.5);
        zombie.method_5980(rex);
        assertNull(zombie.method_5968());
        server.method_3760().method_14611(alice);
        zombie.method_5980(rex);
        assertNull(zombie.method_5968());
        // With redirection off, the zombie targets Rex as asked.
        configure("\"redirect_aggro_to_owner\": false");
        zombie.method_5980(rex);
        assertSame(rex, zombie.method_5968());
    }

    @Test
    void contractsSurviveRestartAndPendingDeathOnLoad() {
        class_1321 rex = boundRex();
        // Rex is captured to NBT before removal so the same entity, with its UUID, can be spawned
        // again after the restart.
        class_2487 captured = new class_2487();
        rex.method_5662(captured);
        rex.method_31472();
        alice.method_5768();
        // The owner dies while the pet is absent, so the contract stays pending across the stop.
        server.method_3760().method_14556(alice, false);
        server.stop();
        // Contracts are saved as a data file under the world directory and read back when the new
        // server starts on it.
        assertTrue(new File(server.worldDirectory(), "data/cydaro_rebalance_soul_contracts.dat").isFile());
        server = new MinecraftServer(server.method_3831().toPath(), true);
        server.start();
        world = server.method_30002();
        assertTrue(run("inspect all").get(1).matches(".*\\(OWNER_DEATH_PENDING\\).*\"Rex\" \\(minecraft:wolf, unloaded/missing\\).*"));
        alice = join("Alice");
        assertEquals("Your Soul Contract has ended: Rex will die when it is next loaded.", last(alice));
        // Alice still carries Rex's UUID, because the contract ends only when Rex is loaded and
        // dies.
        assertEquals(Optional.of(rex.method_5667()), ownerCarried());
        // Unlike the restore helper, this keeps the captured UUID, so the pending contract finds
        // its pet and kills it.
        class_1297 restored = class_1299.method_5892(captured, world).orElseThrow();
        world.method_8649(restored);
        tick(25);
        assertTrue(restored.method_31481());
        assertTrue(run("inspect all").get(0).startsWith("0 Soul Contracts"));
    }

    @Test
    void staleCarrierClearedOrMovedToRestoredPet() {
        class_1321 rex = boundRex();
        class_2487 captured = new class_2487();
        rex.method_5662(captured);
        // While Rex is still present, a copy under a new UUID has its contract id cleared rather
        // than taking over.
        class_1297 twin = restore(captured);
        assertEquals(Optional.empty(), carried(twin));
        class_2487 forged = captured.method_10553();
        // A random contract_id matches no stored contract, so the restored copy is cleared as
        // well.
        forged.method_10562("cydaro_rebalance_soul_contract").method_25927("contract_id", UUID.randomUUID());
        rex.method_5647(new class_2487());
        rex.method_31472();
        assertEquals(Optional.empty(), carried(restore(forged)));
        // Once the original is captured and removed, a copy under a new UUID takes over the
        // contract. Both the stored record and Alice's pet id move to the new UUID.
        class_1297 restored = restore(captured);
        assertEquals(restored.method_5667(), SoulContractManager.findByOwner(server, alice.method_5667()).orElseThrow().petId());
        assertEquals(Optional.of(restored.method_5667()), ownerCarried());
    }

    @Test
    void operatorsInspectRepairAndRemove() {
        class_1321 rex = boundRex(), spot = wolf(alice, "Spot");
        SoulContractRecord contract = SoulContractManager.findByPet(server, rex.method_5667()).orElseThrow();
        // The bound-at time is printed as an Instant built from the record's epoch milliseconds.
        String line = "Contract " + contract.contractId() + " (ACTIVE): owner " + alice.method_5667() + ", pet "
                + rex.method_5667() + " \"Rex\" (minecraft:wolf, loaded), bound at " + Instant.ofEpochMilli(contract.boundAtEpochMillis());
        // Only inspect owner adds the feature status line before the contract lines.
        assertEquals(List.of("Soul Contracts are enabled.", line), run("inspect owner Alice"));
        assertEquals(List.of(line), run("inspect pet " + rex.method_5667()));
        assertEquals(List.of("1 Soul Contracts (revision 1):", line), run("inspect all"));
        // Repair binds Alice to Spot and drops Rex's contract. The new contract's id is read from
        // Spot's carrier.
        assertEquals(List.of("Repaired the Soul Contract between Alice and Spot."), run("repair Alice " + spot.method_5667()));
        assertEquals(List.of("Rex is not bound by a Soul Contract."), run("inspect pet " + rex.method_5667()));
        UUID repaired = carried(spot).orElseThrow();
        assertEquals(List.of("Removed Soul Contract " + repaired + "."), run("force_remove contract " + repaired));
        use(alice, rex);
        // Removing by pet or by owner each replies with one line. Afterwards Rex carries no
        // contract id.
        assertEquals(1, run("force_remove pet " + rex.method_5667()).size());
        use(alice, rex);
        assertEquals(1, run("force_remove owner Alice").size());
        assertEquals(Optional.empty(), carried(rex));
    }

    @Test
    void commandsRefusals() {
        class_1321 rex = boundRex(), dead = wolf(alice, "Dead");
        class_3222 bob = join("Bob");
        dead.method_5768();
        // An item entity is not a living entity, which each pet-taking command refuses before any
        // other check.
        class_1542 item = class_1299.field_6052.method_5883(world);
        world.method_8649(item);
        for (String command : List.of("inspect pet ", "force_remove pet ", "repair Alice ")) {
            assertEquals(List.of("The target is not a living entity."), run(command + item.method_5667()));
        }
        assertEquals(List.of("Soul Contracts are enabled.", "Bob holds no Soul Contract."), run("inspect owner Bob"));
        assertEquals(List.of("Bob holds no Soul Contract."), run("force_remove owner Bob"));
        assertEquals(List.of("Bob does not own Rex."), run("repair Bob " + rex.method_5667()));
        assertEquals(List.of("That entity cannot be bound by a Soul Contract."), run("repair Alice " + dead.method_5667()));
        // An id that no stored contract has.
        UUID unknown = new UUID(0L, 1L);
        assertEquals(List.of("No Soul Contract has the id " + unknown + "."), run("force_remove contract " + unknown));
        // With the feature off, inspect reports that it is disabled, but the existing contract
        // stays listed.
        TestHost.configure(OFF);
        assertEquals("Soul Contracts are disabled.", run("inspect owner Alice").get(0));
        // Permission level 2 is needed: at level 1 the reply is not the contract listing.
        for (int level : new int[] {1, 2}) {
            bob.permissionLevel = level;
            String answer = TestHost.run(bob, "cydaro_rebalance soul_contract inspect all").get(0);
            assertEquals(level == 2, answer.startsWith("1 Soul Contracts"), answer);
        }
    }

    /** Alice joins and binds her wolf Rex. */
    private class_1321 boundRex() {
        alice = join("Alice");
        class_1321 rex = wolf(alice, "Rex");
        use(alice, rex);
        return rex;
    }

    private class_3222 join(String name) {
        return TestHost.join(server, name);
    }

    /**
     * A null owner leaves the wolf untamed. Every wolf spawns at x = 1.5, z = 0.5.
     */
    private class_1321 wolf(class_3222 owner, String name) {
        class_1321 wolf = class_1299.field_6055.method_5883(world);
        if (owner != null) {
            wolf.method_6170(owner);
        }
        return spawn(wolf, name, 1.5, 0.5);
    }

    /**
     * Each mob is named and placed at y = -60 before it is added to the world.
     */
    private <T extends class_1309> T spawn(T mob, String name, double x, double z) {
        mob.method_5665(class_2561.method_43470(name));
        mob.method_5814(x, -60, z);
        world.method_8649(mob);
        return mob;
    }

    private class_1297 restore(class_2487 captured) {
        class_2487 nbt = captured.method_10553();
        // The copy gets a fresh UUID, so it is a new entity rather than the captured one coming
        // back.
        nbt.method_25927("UUID", UUID.randomUUID());
        class_1297 entity = class_1299.method_5892(nbt, world).orElseThrow();
        world.method_8649(entity);
        return entity;
    }

    /** Right-click with a contract in the main hand (a new one if empty); returns the reply. */
    private static String use(class_3222 player, class_1297 target) {
        // A fresh contract is given only when the hand is empty, so a refused bind's kept contract
        // is reused on the next call.
        if (player.method_6047().method_7960()) {
            player.method_5673(class_1304.field_6173, new class_1799(SoulContractContent.SOUL_CONTRACT));
        }
        player.field_13987.interactEntity(target, class_1268.field_5808);
        return last(player);
    }

    private static String last(class_3222 player) {
        return text(player).get(player.messages.size() - 1);
    }

    private static List<String> text(class_3222 player) {
        return TestHost.strings(player.messages);
    }

    private static Optional<UUID> carried(class_1297 pet) {
        return ((SoulContractPetCarrier) pet).cydaroRebalance$getSoulContractId();
    }

    private Optional<UUID> ownerCarried() {
        return ((SoulContractOwnerCarrier) alice).cydaroRebalance$getContractedPetId();
    }

    private List<String> run(String command) {
        return TestHost.console(server, "cydaro_rebalance soul_contract " + command);
    }

    private void tick(int ticks) {
        TestHost.tick(server, ticks);
    }

    /**
     * The argument is placed inside the soul_contract object, replacing the whole config with
     * schema 12 and only these settings.
     */
    private static void configure(String soulContract) {
        TestHost.configure("{\"schema_version\": 12, \"soul_contract\": {" + soulContract + "}}");
    }

    /** Owned only through Ownable; can ignore all damage. */
    static final class OwnedMob extends class_1308 implements class_8046 {
        private final class_1297 owner;
        boolean invulnerable;

        /**
         * The mob uses field_6051's entity type in the owner's world, and its owner is known only
         * through method_24921.
         */
        OwnedMob(class_3222 owner) {
            super(class_1299.field_6051, owner.method_37908());
            this.owner = owner;
        }

        @Override
        public class_1297 method_24921() {
            return owner;
        }

        @Override
        public boolean method_5643(class_1282 source, float amount) {
            // When invulnerable is set, damage is refused before the superclass handles it.
            return !invulnerable && super.method_5643(source, amount);
        }
    }
}
