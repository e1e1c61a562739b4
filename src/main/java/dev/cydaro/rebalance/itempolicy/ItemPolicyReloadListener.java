package dev.cydaro.rebalance.itempolicy;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.ConfigurationException;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;
import dev.cydaro.rebalance.network.ServerConfigurationSync;
import dev.cydaro.rebalance.util.JsonFiles;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1863;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Validates and activates item-policy resources on every data-pack reload, then applies their
 * recipe directives to the recipe manager loaded by the same reload.
 *
 * <p>A rejected reload keeps the previous policies; if none are active, the last-known-good
 * snapshot saved in the config directory is restored. The recipe policy of whatever ends up
 * active is applied either way, since the recipe manager is rebuilt on each reload.</p>
 */
public final class ItemPolicyReloadListener implements SimpleSynchronousResourceReloadListener {
    public static final String POLICY_DIRECTORY = "cydaro_rebalance/item_policies";

    private static final class_2960 LISTENER_ID = new class_2960(CydaroZenithRebalance.MOD_ID, "item_policies");
    private static final ItemPolicyReloadService SERVICE = new ItemPolicyReloadService();
    private static final ItemPolicySnapshotStore STORE = new ItemPolicySnapshotStore();

    private final class_1863 recipeManager;

    /**
     * Held so that each reload applies the policies to the recipe manager it was created with.
     */
    public ItemPolicyReloadListener(class_1863 recipeManager) {
        this.recipeManager = recipeManager;
    }

    @Override
    public class_2960 getFabricId() {
        return LISTENER_ID;
    }

    @Override
    public void method_14491(class_3300 manager) {
        // Insertion order preserves the sorted order below, and that order reaches the service
        // unchanged.
        final Map<class_2960, String> documents = new LinkedHashMap<>();
        final List<String> readErrors = new ArrayList<>();
        // Only .json files under the policy directory are read, in every namespace.
        final Map<class_2960, class_3298> resources =
                manager.method_14488(POLICY_DIRECTORY, identifier -> identifier.method_12832().endsWith(".json"));
        // Sorted by identifier string so the snapshot does not depend on the map's iteration order.
        resources.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(class_2960::toString)))
                .forEach(entry -> {
                    try (Reader reader = entry.getValue().method_43039()) {
                        documents.put(entry.getKey(), JsonFiles.read(reader));
                    } catch (IOException exception) {
                        // A read failure is collected rather than thrown, so every resource is
                        // tried and all failures are reported together.
                        readErrors.add(entry.getKey() + ": could not read resource: " + exception.getMessage());
                    }
                });

        // Kept so that a set rejected after decoding can be rolled back to exactly this snapshot.
        final ItemPolicySnapshot previous = SERVICE.active();
        // Any read error rejects the whole set without decoding; the count still includes the
        // unreadable resources.
        ItemPolicyReloadResult result = readErrors.isEmpty()
                ? SERVICE.reload(documents)
                : new ItemPolicyReloadResult(false, previous, resources.size(), readErrors);
        // Replacement recipes are parsed before anything is applied, so a set with an unparsable
        // replacement never becomes active.
        if (result.accepted()) {
            try {
                RecipePolicyApplier.validateReplacements(result.activeSnapshot());
            } catch (RecipePolicyApplier.ItemPolicyApplicationException exception) {
                // restore never lowers the revision. For example, with previous at 4 and the
                // rejected set at 5, the rolled-back copy becomes 6.
                SERVICE.restore(previous);
                result = new ItemPolicyReloadResult(false, SERVICE.active(), resources.size(),
                        List.of(exception.getMessage()));
            }
        }
        if (result.accepted()) {
            // Only an accepted set is stored as last-known-good; a failed save is only logged, and
            // the reload still counts as accepted.
            saveLastKnownGood(result.activeSnapshot());
            if (ServerConfigManager.active().diagnostics().logSuccessfulReloads()) {
                CydaroZenithRebalance.LOGGER.info("Accepted {} item-policy resource(s) as revision {} ({}).",
                        result.attemptedResources(), result.activeSnapshot().revision(), result.activeSnapshot().digest());
            }
        } else {
            CydaroZenithRebalance.LOGGER.error("Rejected {} item-policy resource(s); active digest {} remains in use.",
                    result.attemptedResources(), result.activeSnapshot().digest());
            result.errors().forEach(error -> CydaroZenithRebalance.LOGGER.error("Item-policy reload error: {}", error));
            // Runs only after a rejection, so an empty active set, as on a first load, can fall
            // back to the stored copy.
            restoreLastKnownGoodIfNeeded();
        }

        // Read again from the service, since a rollback or a restore above may have replaced the
        // active snapshot.
        applyRecipePolicy(SERVICE.active());
        // Installed whether or not this reload was accepted, and after the recipes are changed.
        ItemPolicyRuntime.installServerSnapshot(SERVICE.active());
        // Stacks already held are checked against the new policies, and clients get the new
        // catalogue filters; both do nothing while no server runs.
        StackLegalityRuntime.revalidateConnectedPlayers(AcquisitionPath.ITEM_POLICY_RELOAD);
        ServerConfigurationSync.broadcastIfRunning();
    }

    private void applyRecipePolicy(ItemPolicySnapshot snapshot) {
        try {
            final RecipePolicyApplier.Result applied = RecipePolicyApplier.apply(recipeManager, snapshot);
            if (applied.removed() > 0 || applied.replaced() > 0) {
                CydaroZenithRebalance.LOGGER.info("Item policies removed {} and replaced {} recipe(s).",
                        applied.removed(), applied.replaced());
            }
        } catch (RecipePolicyApplier.ItemPolicyApplicationException exception) {
            // Recipe failures are only logged; the policy snapshot stays active.
            CydaroZenithRebalance.LOGGER.error("Could not apply the item-policy recipe changes: {}", exception.getMessage());
        }
    }

    private static Path lastKnownGoodPath() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve(CydaroZenithRebalance.MOD_ID)
                .resolve(ItemPolicySnapshotStore.FILE_NAME);
    }

    private static void saveLastKnownGood(ItemPolicySnapshot snapshot) {
        try {
            STORE.save(lastKnownGoodPath(), snapshot);
        } catch (IOException exception) {
            CydaroZenithRebalance.LOGGER.error("Could not save last-known-good item policies to {}: {}",
                    lastKnownGoodPath(), exception.getMessage());
        }
    }

    private static void restoreLastKnownGoodIfNeeded() {
        // Live policies are never replaced by the stored copy; it only fills an empty set.
        if (!SERVICE.active().policies().isEmpty()) {
            return;
        }
        try {
            // If loading or validating fails, nothing is restored: the set stays empty and the
            // error is logged.
            final ItemPolicySnapshot restored = STORE.load(lastKnownGoodPath());
            // The stored replacements are parsed again, since the recipe serializers may have
            // changed since the file was written.
            RecipePolicyApplier.validateReplacements(restored);
            SERVICE.restore(restored);
            CydaroZenithRebalance.LOGGER.warn("Restored {} last-known-good item policies after an invalid reload.",
                    restored.policies().size());
        } catch (IOException | ConfigurationException | RecipePolicyApplier.ItemPolicyApplicationException exception) {
            CydaroZenithRebalance.LOGGER.error("No valid last-known-good item policies were available: {}",
                    exception.getMessage());
        }
    }
}
