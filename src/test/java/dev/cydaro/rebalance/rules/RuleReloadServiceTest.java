package dev.cydaro.rebalance.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleReloadServiceTest {
    private static final class_2960 A = new class_2960("test", "rules/a.json");
    private static final class_2960 B = new class_2960("test", "rules/b.json");

    private static String rule(String id, String range) {
        return "{\"schema_version\": 1, \"rule_id\": \"" + id + "\", \"enabled\": true, \"priority\": 3, \"range\": " + range + "}";
    }

    @Test
    void acceptedReloadIsActiveAndSurvivesTheLastKnownGoodFile(@TempDir Path directory) throws Exception {
        RuleReloadService service = new RuleReloadService();
        RuleReloadResult result = service.reload(Map.of(
                B, rule("test:b", "{\"minimum\": 0, \"maximum\": 2.5}"),
                A, rule("test:a", "{\"minimum\": -1, \"maximum\": 1}")));

        assertTrue(result.accepted(), result.errors().toString());
        assertSame(result.activeSnapshot(), service.active());
        assertEquals(new RuleDefinition(1, new class_2960("test", "b"), B, true, 3, 0, 2.5), service.active().rules().get(B));
        Path file = directory.resolve(RuleSnapshotStore.FILE_NAME);
        new RuleSnapshotStore().save(file, service.active());
        assertEquals(service.active(), new RuleSnapshotStore().load(file));
    }

    @Test
    void rejectedReloadKeepsThePreviousSnapshotAndNamesEachBadSource() {
        RuleReloadService service = new RuleReloadService();
        RuleSnapshot previous = service.reload(Map.of(A, rule("test:a", "{\"minimum\": 0, \"maximum\": 1}"))).activeSnapshot();

        RuleReloadResult result = service.reload(Map.of(
                A, rule("test:a", "{\"minimum\": 2, \"maximum\": 1}"),
                B, "{\"schema_version\": 1, \"rule_id\": \"test:b\", \"source\": \"x\"}"));

        assertFalse(result.accepted());
        assertSame(previous, service.active());
        assertSame(previous, result.activeSnapshot());
        assertEquals(3, result.errors().size(), result.errors().toString());
        assertEquals(1, result.errors().stream().filter(error -> error.startsWith(A + ": ")).count());
        assertEquals(2, result.errors().stream().filter(error -> error.startsWith(B + ": ")).count());
    }
}
