/*
 * Checks that rule JSON files from datapacks load on each resource reload, bump
 * RuleReloadListener.revision, reach online players through syncs, and are written to a
 * last-known-good file in the config directory. When a reload is rejected, the rules in that file
 * are applied again as a new revision, unless the file itself cannot be read. The server field
 * lets the AfterEach stop whichever server the test started.
 */
package dev.cydaro.rebalance.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RuleReloadJobTest {
    private static final String CAP = "t/cydaro_rebalance/rules/cap.json";
    /**
     * Read back, this rule becomes a RuleDefinition with schema 1, priority 3 and range 0 to 2.5.
     * Its source id t:cydaro_rebalance/rules/cap.json comes from the pack path CAP, with the
     * leading t/ folder becoming the t namespace.
     */
    private static final String CAP_RULE = "{\"schema_version\": 1, \"rule_id\": \"t:cap\", \"priority\": 3, \"range\": {\"minimum\": 0, \"maximum\": 2.5}}";
    private static final String FLOOR = "t/cydaro_rebalance/rules/floor.json";
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("cydaro_rebalance/" + RuleSnapshotStore.FILE_NAME);
    private MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The rules in the last-known-good file, which each accepted reload rewrites. */
    private List<RuleDefinition> savedRules() throws Exception {
        return List.copyOf(new RuleSnapshotStore().load(file).rules().values());
    }

    private static long syncedRuleRevision(class_3222 player) {
        // Reducing to the last element picks the newest sync, and orElseThrow fails the test if
        // none was sent.
        return TestHost.syncs(player).stream().reduce((first, second) -> second).orElseThrow().ruleRevision();
    }

    @Test
    void rulesLoadOnEachReloadReachClientsAndComeBackFromTheSavedFile() throws Exception {
        server = TestHost.startServer(CAP, CAP_RULE);
        class_3222 player = TestHost.join(server, "Kim");
        long first = RuleReloadListener.revision();
        assertEquals(first, syncedRuleRevision(player));
        RuleDefinition cap = new RuleDefinition(1, new class_2960("t:cap"), new class_2960("t:cydaro_rebalance/rules/cap.json"), true, 3, 0, 2.5);
        assertEquals(List.of(cap), savedRules());
        String saved = Files.readString(file);
        // Adding a second rule file and reloading must rewrite the saved file with both rules and
        // push revision first + 1 to the player.
        TestHost.pack(server, FLOOR, CAP_RULE.replace("t:cap", "t:floor"));
        server.reloadResources();
        assertEquals(List.of("t:cap", "t:floor"), savedRules().stream().map(rule -> rule.id().toString()).toList());
        assertEquals(first + 1, syncedRuleRevision(player));

        // Nothing active (an accepted empty set), then a rejected reload: the saved rules come back as a new
        // revision unless the file is bad.
        TestHost.pack(server, CAP, null, FLOOR, null);
        // The accepted empty set still counts as a reload: it empties the saved file and takes
        // revision first + 2.
        server.reloadResources();
        assertEquals(List.of(), savedRules());
        // This floor rule has no priority or range, and it is the rejected reload that each pass
        // of the loop repeats.
        TestHost.pack(server, FLOOR, "{\"schema_version\": 1, \"rule_id\": \"t:floor\"}");
        // The assertion runs before each write. On the second pass it shows that the reload with
        // an unreadable schema_version left the revision unchanged. Only after the intact file is
        // restored does the rejected reload fall back to it as first + 3.
        for (String text : List.of(saved.replaceFirst("\"schema_version\": 1", "\"schema_version\": {}"), saved)) {
            assertEquals(first + 2, RuleReloadListener.revision());
            Files.writeString(file, text);
            server.reloadResources();
        }
        assertEquals(first + 3, RuleReloadListener.revision());
    }
}
