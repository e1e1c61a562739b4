package dev.cydaro.rebalance.rules;

import dev.cydaro.rebalance.CydaroZenithRebalance;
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

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Validates and activates the rule resources of the server data packs.
 *
 * <p>If a reload is rejected and no rules are active, the last-known-good snapshot saved in the
 * config directory is restored.</p>
 */
public final class RuleReloadListener implements SimpleSynchronousResourceReloadListener {
    public static final String RULE_DIRECTORY = "cydaro_rebalance/rules";

    private static final class_2960 LISTENER_ID = new class_2960(CydaroZenithRebalance.MOD_ID, "rules");
    private static final RuleReloadService SERVICE = new RuleReloadService();
    private static final RuleSnapshotStore STORE = new RuleSnapshotStore();
    private static boolean registered;

    private RuleReloadListener() {
    }

    /**
     * Registers the listener for server data once; must run after the built-in packs are
     * registered so their rules are part of every reload.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new RuleReloadListener());
    }

    /** The revision of the active rules, sent to clients with the configuration. */
    public static long revision() {
        return SERVICE.active().revision();
    }

    @Override
    public class_2960 getFabricId() {
        return LISTENER_ID;
    }

    @Override
    public void method_14491(final class_3300 manager) {
        final Map<class_2960, String> documents = new LinkedHashMap<>();
        final List<String> readErrors = new ArrayList<>();
        final Map<class_2960, class_3298> resources =
                manager.method_14488(RULE_DIRECTORY, identifier -> identifier.method_12832().endsWith(".json"));
        // Sorted by identifier string so the snapshot does not depend on the map's iteration order.
        resources.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(class_2960::toString)))
                .forEach(entry -> {
                    try (Reader reader = entry.getValue().method_43039()) {
                        documents.put(entry.getKey(), JsonFiles.read(reader));
                    } catch (final IOException exception) {
                        readErrors.add(entry.getKey() + ": could not read resource: " + exception.getMessage());
                    }
                });

        // A file that cannot be read rejects the whole reload, and the previous rules stay active.
        final RuleReloadResult result = readErrors.isEmpty()
                ? SERVICE.reload(documents)
                : new RuleReloadResult(false, SERVICE.active(), resources.size(), readErrors);
        if (!result.accepted()) {
            CydaroZenithRebalance.LOGGER.error("Rejected {} rule resource(s); active digest {} remains in use.",
                    result.attemptedResources(), result.activeSnapshot().digest());
            result.errors().forEach(error -> CydaroZenithRebalance.LOGGER.error("Rule reload error: {}", error));
            restoreLastKnownGoodIfNeeded();
            return;
        }
        saveLastKnownGood(result.activeSnapshot());
        if (ServerConfigManager.active().diagnostics().logSuccessfulReloads()) {
            CydaroZenithRebalance.LOGGER.info("Accepted {} rule resource(s) as revision {} ({}).",
                    result.attemptedResources(), result.activeSnapshot().revision(), result.activeSnapshot().digest());
        }
    }

    private static Path lastKnownGoodPath() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve(CydaroZenithRebalance.MOD_ID)
                .resolve(RuleSnapshotStore.FILE_NAME);
    }

    private static void saveLastKnownGood(final RuleSnapshot snapshot) {
        try {
            STORE.save(lastKnownGoodPath(), snapshot);
        } catch (final IOException exception) {
            CydaroZenithRebalance.LOGGER.error("Could not save last-known-good rules to {}: {}",
                    lastKnownGoodPath(), exception.getMessage());
        }
    }

    private static void restoreLastKnownGoodIfNeeded() {
        // Live rules are never replaced by the stored copy; it only fills an empty set.
        if (!SERVICE.active().rules().isEmpty()) {
            return;
        }
        try {
            final RuleSnapshot restored = STORE.load(lastKnownGoodPath());
            SERVICE.restore(restored);
            CydaroZenithRebalance.LOGGER.warn("Restored {} last-known-good rule(s) after an invalid reload.",
                    restored.rules().size());
        } catch (final IOException | ConfigurationException exception) {
            CydaroZenithRebalance.LOGGER.error("No valid last-known-good rules were available: {}",
                    exception.getMessage());
        }
    }
}
