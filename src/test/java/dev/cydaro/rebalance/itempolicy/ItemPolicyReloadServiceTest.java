package dev.cydaro.rebalance.itempolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemPolicyReloadServiceTest {
    private static final class_2960 A = new class_2960("test", "item_policies/a.json");
    private static final class_2960 B = new class_2960("test", "item_policies/b.json");

    private static String policy(String id, int priority, String actions) {
        return "{\"schema_version\": 1, \"policy_id\": \"" + id + "\", \"priority\": " + priority
                + ",\n \"match\": {\"items\": [\"minecraft:stick\"]}, \"actions\": " + actions + "}";
    }

    @Test
    void acceptedReloadIsActiveAndSurvivesTheLastKnownGoodFile(@TempDir Path directory) throws Exception {
        ItemPolicyReloadService service = new ItemPolicyReloadService();
        ItemPolicyReloadResult result = service.reload(Map.of(
                A, policy("test:low", 1, "{\"loot\": \"block\"}"),
                B, policy("test:high", 9, "{\"hide_rei\": true}")));

        assertTrue(result.accepted(), result.errors().toString());
        ItemPolicySnapshot active = service.active();
        assertSame(result.activeSnapshot(), active);
        assertEquals(List.of(B, A), active.orderedPolicies().stream().map(ItemPolicyDefinition::source).toList());
        Path file = directory.resolve(ItemPolicySnapshotStore.FILE_NAME);
        new ItemPolicySnapshotStore().save(file, active);
        ItemPolicySnapshot loaded = new ItemPolicySnapshotStore().load(file);
        assertEquals(active.policies(), loaded.policies());
        assertEquals(active.documents(), loaded.documents());
        assertEquals(active.digest(), loaded.digest());
    }

    @Test
    void rejectedReloadKeepsThePreviousSnapshotAndNamesEachBadSource() {
        ItemPolicyReloadService service = new ItemPolicyReloadService();
        ItemPolicySnapshot previous = service.reload(Map.of(A, policy("test:a", 0, "{\"loot\": \"block\"}"))).activeSnapshot();

        ItemPolicyReloadResult result = service.reload(Map.of(
                A, policy("test:a", 0, "{\"loot\": \"replace\"}"),
                B, policy("test:b", 0, "{}")));

        assertFalse(result.accepted());
        assertSame(previous, service.active());
        assertSame(previous, result.activeSnapshot());
        assertEquals(2, result.errors().size(), result.errors().toString());
        assertTrue(result.errors().contains(A + ": policy.actions.replacement_item is required by a replace action."));
        assertTrue(result.errors().contains(B + ": policy does not define any active action."));
    }
}
