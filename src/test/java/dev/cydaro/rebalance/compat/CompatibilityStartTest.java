/*
 * Checks that compatibility modules register their content once, and only for mods that are
 * present, and that each built-in datapack follows its feature switch. One test starts a server in
 * this process, finds the ritual and the focus item, then calls CompatibilityManager.initialize
 * again and compares the item count. Other checks run Probe as its own start through probe, which
 * writes server.json into the temporary run directory and names mods to treat as absent through
 * stub properties. The tests then search the printed lines of that run.
 */
package dev.cydaro.rebalance.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.common.ritual.ModRituals;

import dev.cydaro.rebalance.TestHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.impl.resource.ResourceManagerHelperImpl;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compatibility modules and built-in packs as a start sets them up. */
class CompatibilityStartTest {
    /**
     * Ids of the Goety ritual and the focus item, checked both in this process and in the probe's
     * output.
     */
    private static final class_2960 RITUAL = new class_2960("cydaro_rebalance", "gem_upgrade");
    private static final class_2960 FOCUS = new class_2960("cydaro_rebalance", "regroup_focus");

    /** A start in its own JVM that prints the built-in packs, the ritual, a focus item and the inspect command's answer. */
    public static final class Probe {
        /**
         * Prints one line per built-in pack as "pack <id> <- <root folder name>", then whether the
         * ritual and the focus item exist, then the inspect reply. The server is stopped even if
         * printing throws.
         */
        public static void main(String[] args) {
            MinecraftServer server = TestHost.startServer();
            try {
                ResourceManagerHelperImpl.BUILTIN_PACKS.forEach(pack ->
                        System.out.println("pack " + pack.id() + " <- " + pack.root().getFileName()));
                System.out.println("ritual " + (ModRituals.REGISTRY.method_10223(RITUAL) != null));
                System.out.println("focus " + class_7923.field_41178.method_10250(FOCUS));
                System.out.println("inspect " + TestHost.console(server, "cydaro_rebalance weapon_leveling inspect"));
            } finally {
                server.stop();
            }
        }
    }

    @TempDir
    Path run;

    /**
     * Writes the given config to config/cydaro_rebalance/server.json under the run directory
     * before starting, and passes absentMods as a comma-separated list such as
     * "goety,weaponleveling". An empty string is passed as console input.
     */
    private String probe(String config, String absentMods) throws IOException {
        Path file = run.resolve("config/cydaro_rebalance/server.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
        return TestHost.runStart(Probe.class.getName(), run, "", "cydaro.stubs.runDir=" + run,
                "cydaro.stubs.absentMods=" + absentMods);
    }

    @Test
    void modulesStartOnceAndOnlyForLoadedMods() throws IOException {
        MinecraftServer server = TestHost.startServer();
        try {
            assertNotNull(ModRituals.REGISTRY.method_10223(RITUAL));
            assertTrue(class_7923.field_41178.method_10250(FOCUS));
            // Item registry size before the repeated initialize, so an extra registration would
            // show as a larger count.
            int items = class_7923.field_41178.method_10235().size();
            // A second call starts nothing again (a second registration would throw on the duplicate id).
            CompatibilityManager.initialize();
            assertEquals(items, class_7923.field_41178.method_10235().size());
        } finally {
            server.stop();
        }

        // Every feature is on but goety and weaponleveling are absent, so the ritual, the focus
        // item, the ritual log line and the rank-cap line must all be missing. Inspect still
        // answers with a bracketed reply.
        String output = probe(TestHost.featuresOn(), "goety,weaponleveling");
        assertTrue(output.contains("ritual false"), output);
        assertTrue(output.contains("focus false"), output);
        assertFalse(output.contains("Registered Goety gem-upgrade ritual factory"), output);
        assertTrue(output.contains("inspect [") && !output.contains("Weapon Leveling rank cap"), output);
    }

    @Test
    void builtInPacksFollowTheirFeatureSwitches() throws IOException {
        // Only two features are on: their packs load from their own folders, while the weapon
        // leveling pack's root is "disabled" and is logged as empty.
        String output = probe(TestHost.featuresOn("zenith_item_policy", "bookshelf_overrides"), "");
        for (String line : List.of(
                "pack cydaro_rebalance:rebalance_overrides <- rebalance_overrides",
                "pack cydaro_rebalance:bookshelf_overrides <- bookshelf_overrides",
                "pack cydaro_rebalance:weapon_leveling_data <- disabled",
                "Built-in Zenith item-policy datapack is active by the zenith_item_policy feature toggle.",
                "Built-in Zenith bookshelf-stat datapack is active by the bookshelf_overrides feature toggle.",
                "Built-in Weapon Leveling item and mob-XP datapack is empty by the weapon_leveling_caps feature toggle.")) {
            // On failure, the message shows the missing line followed by the whole output.
            assertTrue(output.contains(line), line + " in\n" + output);
        }
    }
}
