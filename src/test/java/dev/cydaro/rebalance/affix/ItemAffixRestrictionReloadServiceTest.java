package dev.cydaro.rebalance.affix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemAffixRestrictionReloadServiceTest {
    private static final class_2960 A = new class_2960("test", "item_affix_restrictions/a.json");
    private static final class_2960 B = new class_2960("test", "item_affix_restrictions/b.json");
    private static final String SHARP = "{\"schema_version\": 1, \"affix\": \"zenith:sharp\",\n"
            + "  \"rarity\": {\"minimum\": \"zenith:rare\"}, \"items\": {\"forbidden_ids\": [\"minecraft:stick\"]}}";
    private static final String OFF = "{\"schema_version\": 1, \"affix\": \"zenith:off\", \"enabled\": false}";

    @Test
    void acceptedReloadIsActiveAndSurvivesTheLastKnownGoodFile(@TempDir Path directory) throws Exception {
        ItemAffixRestrictionReloadService service = new ItemAffixRestrictionReloadService();
        ItemAffixRestrictionReloadResult result = service.reload(Map.of(A, SHARP, B, OFF));

        assertTrue(result.accepted(), result.errors().toString());
        assertSame(result.activeSnapshot(), service.active());
        assertEquals(1, service.active().enabledRestrictionCount());
        Path file = directory.resolve(ItemAffixRestrictionSnapshotStore.FILE_NAME);
        new ItemAffixRestrictionSnapshotStore().save(file, service.active());
        assertEquals(service.active(), new ItemAffixRestrictionSnapshotStore().load(file));
    }

    @Test
    void rejectedReloadKeepsThePreviousSnapshotAndNamesEachBadSource() {
        ItemAffixRestrictionReloadService service = new ItemAffixRestrictionReloadService();
        ItemAffixRestrictionSnapshot previous = service.reload(Map.of(A, SHARP)).activeSnapshot();

        ItemAffixRestrictionReloadResult result = service.reload(Map.of(
                A, SHARP.replace("\"rarity\"", "\"rarty\""),
                B, "{\"schema_version\": 1, \"affix\": \"zenith:sharp\", \"conflicts\": [\"zenith:sharp\"]}"));

        assertFalse(result.accepted());
        assertSame(previous, service.active());
        assertSame(previous, result.activeSnapshot());
        assertEquals(2, result.errors().size(), result.errors().toString());
        assertEquals(1, result.errors().stream().filter(error -> error.startsWith(A + ": ")).count());
        assertEquals(1, result.errors().stream().filter(error -> error.startsWith(B + ": ")).count());
    }
}
