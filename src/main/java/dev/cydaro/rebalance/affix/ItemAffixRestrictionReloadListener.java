/*
 * Resource reload hook that gathers every .json file under the restriction directory in a stable
 * order. It hands them to the shared reload service, then on success persists the new snapshot as
 * a last-known-good file. The service, the snapshot store and the lastErrors list are static, so
 * the active snapshot outlives individual listener instances. A rejection can happen at three
 * points: a read failure, a failure in the service, or a registry mismatch when Zenith is loaded.
 * Any rejection leaves the earlier snapshot in place and records its errors.
 */
package dev.cydaro.rebalance.affix;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.compat.zenith.ZenithCompatibility;
import dev.cydaro.rebalance.compat.zenith.ZenithItemAffixRestrictionValidator;
import dev.cydaro.rebalance.config.ConfigurationException;
import dev.cydaro.rebalance.config.ServerConfigManager;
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
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Validates and activates item-affix restriction resources.
 *
 * <p>When Zenith is loaded, an accepted snapshot is additionally checked against its registries. If a reload is
 * rejected and no restrictions are active, the last-known-good snapshot saved in the config directory is
 * restored.</p>
 */
public final class ItemAffixRestrictionReloadListener implements SimpleSynchronousResourceReloadListener {
    /**
     * Resource path prefix scanned on each reload; only files whose path ends in ".json" are
     * taken.
     */
    public static final String RESTRICTION_DIRECTORY = "cydaro_rebalance/item_affix_restrictions";

    private static final class_2960 LISTENER_ID =
            new class_2960(CydaroZenithRebalance.MOD_ID, "item_affix_restrictions");
    private static final ItemAffixRestrictionReloadService SERVICE = new ItemAffixRestrictionReloadService();
    private static final ItemAffixRestrictionSnapshotStore STORE = new ItemAffixRestrictionSnapshotStore();
    /**
     * Replaced wholesale with immutable lists and marked volatile so lastErrors() readers on other
     * threads see a complete list.
     */
    private static volatile List<String> lastErrors = List.of();

    public static ItemAffixRestrictionSnapshot active() {
        return SERVICE.active();
    }

    public static List<String> lastErrors() {
        return lastErrors;
    }

    @Override
    public class_2960 getFabricId() {
        return LISTENER_ID;
    }

    @Override
    public void method_14491(final class_3300 manager) {
        // Entries are sorted by identifier string before insertion, so the service receives
        // documents in the same order on every reload regardless of the manager's map order.
        final Map<class_2960, String> documents = new LinkedHashMap<>();
        final List<String> readErrors = new ArrayList<>();
        final Map<class_2960, class_3298> resources = manager.method_14488(
                RESTRICTION_DIRECTORY,
                identifier -> identifier.method_12832().endsWith(".json"));
        resources.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(class_2960::toString)))
                .forEach(entry -> {
                    // A read failure is recorded rather than thrown, so all unreadable files are
                    // listed together.
                    try (Reader reader = entry.getValue().method_43039()) {
                        documents.put(entry.getKey(), JsonFiles.read(reader));
                    } catch (final IOException exception) {
                        readErrors.add(entry.getKey() + ": could not read resource: " + exception.getMessage());
                    }
                });

        // Captured before reload so the registry check below can put this snapshot back if it
        // fails.
        final ItemAffixRestrictionSnapshot previous = SERVICE.active();
        // Any read error rejects the reload without calling SERVICE.reload. The result reports the
        // previous snapshot and counts every matched resource, including the readable ones.
        ItemAffixRestrictionReloadResult result = readErrors.isEmpty()
                ? SERVICE.reload(documents)
                : new ItemAffixRestrictionReloadResult(false, previous, resources.size(), readErrors);
        // The registry check only runs for a result the service already accepted and only when
        // Zenith is loaded.
        if (result.accepted() && FabricLoader.getInstance().isModLoaded(ZenithCompatibility.MOD_ID)) {
            final List<String> registryErrors =
                    ZenithItemAffixRestrictionValidator.validate(result.activeSnapshot(), manager);
            if (!registryErrors.isEmpty()) {
                // Puts back the snapshot from before the reload. The rejected result then reports
                // whatever SERVICE.active() returns afterwards, together with the registry errors.
                SERVICE.restore(previous);
                result = new ItemAffixRestrictionReloadResult(
                        false, SERVICE.active(), resources.size(), registryErrors);
            }
        }
        // Rejected reloads stop here; the last-known-good file is only consulted when no
        // restrictions are active afterwards.
        if (!result.accepted()) {
            reject(result);
            restoreLastKnownGoodIfNeeded(manager);
            return;
        }
        lastErrors = List.of();
        // A failed save is only logged; the newly accepted snapshot stays active.
        saveLastKnownGood(result.activeSnapshot());
        ItemAffixRestrictionRuntime.clearRuntimeDiagnostics();
        if (ServerConfigManager.active().diagnostics().logSuccessfulReloads()) {
            CydaroZenithRebalance.LOGGER.info(
                    "Accepted {} item-affix restriction resource(s), with {} enabled, as revision {} ({}).",
                    result.attemptedResources(),
                    result.activeSnapshot().enabledRestrictionCount(),
                    result.activeSnapshot().revision(),
                    result.activeSnapshot().digest());
        }
    }

    private static void reject(final ItemAffixRestrictionReloadResult result) {
        lastErrors = result.errors();
        CydaroZenithRebalance.LOGGER.error(
                "Rejected {} item-affix restrictions; active digest {} remains in use.",
                CydaroZenithRebalance.MOD_NAME,
                result.activeSnapshot().digest());
        result.errors().forEach(error -> CydaroZenithRebalance.LOGGER.error(
                "Item-affix restriction reload error: {}", error));
    }

    /**
     * Resolves to "<config dir>/cydaro_rebalance/item-affix-restrictions.last-known-good.json" and
     * is recomputed on each call.
     */
    private static Path lastKnownGoodPath() {
        return FabricLoader.getInstance()
                .getConfigDir()
                .resolve(CydaroZenithRebalance.MOD_ID)
                .resolve("item-affix-restrictions.last-known-good.json");
    }

    private static void saveLastKnownGood(final ItemAffixRestrictionSnapshot snapshot) {
        try {
            STORE.save(lastKnownGoodPath(), snapshot);
        } catch (final IOException exception) {
            CydaroZenithRebalance.LOGGER.error(
                    "Could not save last-known-good item-affix restrictions to {}: {}",
                    lastKnownGoodPath(),
                    exception.getMessage());
        }
    }

    private static void restoreLastKnownGoodIfNeeded(final class_3300 manager) {
        // Any active restriction, even one kept from an earlier reload, skips the restore.
        if (!SERVICE.active().restrictions().isEmpty()) {
            return;
        }
        try {
            // The stored snapshot goes through the same Zenith registry check as a fresh reload. A
            // mismatch becomes a ConfigurationException, so it is handled like an unreadable file
            // and nothing is restored.
            final ItemAffixRestrictionSnapshot restored = STORE.load(lastKnownGoodPath());
            if (FabricLoader.getInstance().isModLoaded(ZenithCompatibility.MOD_ID)) {
                final List<String> registryErrors =
                        ZenithItemAffixRestrictionValidator.validate(restored, manager);
                if (!registryErrors.isEmpty()) {
                    throw new ConfigurationException(String.join("; ", registryErrors));
                }
            }
            SERVICE.restore(restored);
            CydaroZenithRebalance.LOGGER.warn(
                    "Restored {} last-known-good item-affix restriction(s) after an invalid initial reload.",
                    restored.restrictions().size());
        } catch (final IOException | ConfigurationException exception) {
            CydaroZenithRebalance.LOGGER.error(
                    "No valid last-known-good item-affix restrictions were available: {}",
                    exception.getMessage());
        }
    }
}
