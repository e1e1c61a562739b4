/*
 * Tests how item policies load from the data pack on each resource reload, and how the saved
 * snapshot of the last accepted set is used when a reload is rejected. active() reads the policy
 * ids from ItemPolicyRuntime's server snapshot. The tests write pack files with TestHost.pack,
 * reload, and then compare that set, the snapshot file in the config directory and the server's
 * recipes.
 */
package dev.cydaro.rebalance.itempolicy;

import static dev.cydaro.rebalance.TestHost.POLICIES;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cydaro.rebalance.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1863;
import net.minecraft.class_1867;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ItemPolicyJobTest {
    private MinecraftServer server;

    @AfterEach
    void stop() {
        server.stop();
        TestHost.configure(null);
    }

    private static Set<String> active() {
        // Converts the ids to strings so they compare with plain Set.of literals, in any order.
        return Set.copyOf(ItemPolicyRuntime.serverSnapshot().policies().keySet().stream().map(Object::toString).toList());
    }

    @Test
    void policiesLoadOnEachReloadAndFallBackToTheLastKnownGoodFile() throws Exception {
        server = TestHost.startServer(POLICIES + "swap.json", TestHost.policy("t:swap", "minecraft:book", "{\"hide_rei\": true}"));
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cydaro_rebalance/" + ItemPolicySnapshotStore.FILE_NAME);
        // Keeps the snapshot as first written, both to check that a rejected reload leaves it
        // untouched and to restore it later.
        String saved = Files.readString(file);
        // A file holding only schema_version is rejected, so the active set and the file must stay
        // as they were.
        TestHost.pack(server, POLICIES + "bad.json", "{\"schema_version\": 1}");
        server.reloadResources();
        assertEquals(Set.of("t:swap"), active());
        assertEquals(saved, Files.readString(file));

        // Nothing active (an accepted empty set), then a rejected reload: the saved set comes back unless tampered with.
        TestHost.pack(server, POLICIES + "swap.json", null, POLICIES + "bad.json", null);
        server.reloadResources();
        TestHost.pack(server, POLICIES + "bad.json", "[]");
        // Each pass first checks that the set is still empty, then writes one version of the file:
        // one with a changed policy id, one with the digest turned into an object, and finally the
        // saved text. Only the unchanged file is accepted as the fallback, so t:swap returns only
        // after the third reload.
        for (String text : List.of(saved.replace("t:swap", "t:other"), saved.replaceFirst("\"digest\": \"\\w+\"", "\"digest\": {}"), saved)) {
            assertEquals(Set.of(), active());
            Files.writeString(file, text);
            server.reloadResources();
        }
        assertEquals(Set.of("t:swap"), active());
    }

    private List<String> recipes() {
        class_1863 manager = server.method_3772();
        // Reports "removed" when t:a is gone, and gives the result item of t:b; it throws if t:b
        // is missing or is not a shapeless recipe.
        return List.of(manager.method_8130(new class_2960("t:a")).isPresent() ? "a" : "removed",
                TestHost.id(((class_1867) manager.method_8130(new class_2960("t:b")).orElseThrow()).getResult()));
    }

    @Test
    void recipePolicyRemovesAndReplacesRecipesOnlyWithItsFeature() throws Exception {
        TestHost.configure(TestHost.featuresOn("item_recipe_disabling", "zenith_item_policy"));
        String recipe = "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [{\"item\": \"minecraft:book\"}], \"result\": {\"item\": \"%s\"}}";
        String policy = "{\"schema_version\": 1, \"policy_id\": \"t:%s\", \"match\": {}, \"actions\": {}, \"recipes\": [{\"recipe_id\": \"t:a\", "
                + "\"action\": \"remove\"}, {\"recipe_id\": \"t:b\", \"action\": \"replace\", \"replacement\": %s}]}";
        // Both recipes start with an emerald result; the recipes policy removes t:a and replaces
        // t:b with one that makes zenith:rare_material.
        server = TestHost.startServer("t/recipes/a.json", recipe.formatted("minecraft:emerald"), "t/recipes/b.json", recipe.formatted("minecraft:emerald"),
                POLICIES + "recipes.json", policy.formatted("recipes", recipe.formatted("zenith:rare_material")),
                POLICIES + "low.json", TestHost.policy("t:low", "zenith:common_material", "{\"existing_item\": \"delete\"}, \"priority\": -5"));
        assertEquals(List.of("removed", "zenith:rare_material"), recipes());
        // The recipes-only policy above it, whose match {} accepts every item, does not hide the item policy.
        assertEquals("empty", TestHost.id(new class_1542(server.method_30002(), 0, -60, 0, TestHost.stack("zenith:common_material")).method_6983()));
        // With every feature off, the reload restores the pack recipes while the policies
        // themselves stay loaded.
        TestHost.configure(TestHost.featuresOn());
        server.reloadResources();
        assertEquals(List.of("a", "minecraft:emerald"), recipes());

        // A replacement that does not parse rejects the whole set; the previous policies still apply.
        TestHost.configure(TestHost.featuresOn("item_recipe_disabling"));
        // t:unknown is not a recipe type the parser accepts, so this policy fails, and the reload
        // keeps t:recipes, t:low and the recipes they change.
        TestHost.pack(server, POLICIES + "broken.json", policy.formatted("broken", "{\"type\": \"t:unknown\"}"));
        server.reloadResources();
        assertEquals(Set.of("t:recipes", "t:low"), active());
        assertEquals(List.of("removed", "zenith:rare_material"), recipes());
    }
}
