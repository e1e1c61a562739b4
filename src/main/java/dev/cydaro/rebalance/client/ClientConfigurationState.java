/*
 * Keeps the last server configuration the client accepted and answers queries about it for the
 * rest of the client code. The receiver that initialize registers decodes each sync payload, then
 * uses client.execute to rebuild the item policies from the payload's documents on the client
 * thread. The payload is kept only if those policies reload cleanly and their digest matches the
 * server's; then it is stored in ACTIVE, the policy snapshot is installed and the catalogs are
 * refreshed. A disconnect clears both ACTIVE and the installed snapshot. Each query reads ACTIVE
 * once and falls back to a fixed default when nothing is stored.
 */
package dev.cydaro.rebalance.client;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.itempolicy.ItemPolicyReloadService;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.cydaro.rebalance.network.ConfigurationSyncPayload;
import dev.cydaro.rebalance.network.ServerConfigurationSync;
import dev.cydaro.rebalance.progression.WorldRank;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Holds the latest configuration accepted from the active integrated or dedicated server.
 */
@Environment(EnvType.CLIENT)
public final class ClientConfigurationState {

  /**
   * Shared by the receiver, the disconnect hook and every query; null means no accepted payload,
   * either before the first sync or after a disconnect.
   */
  private static final AtomicReference<ConfigurationSyncPayload> ACTIVE = new AtomicReference<>();

  private ClientConfigurationState() {
  }

  public static void initialize() {
    ClientPlayNetworking.registerGlobalReceiver(
        ServerConfigurationSync.PACKET_ID,
        (client, networkHandler, buffer, responseSender) -> {
          final ConfigurationSyncPayload payload;
          try {
            // A malformed payload throws here and is dropped with only its message logged, so
            // ACTIVE and the installed policies stay as they were.
            payload = ConfigurationSyncPayload.read(buffer);
          } catch (final RuntimeException exception) {
            CydaroZenithRebalance.LOGGER.error("Rejected invalid server configuration sync: {}",
                exception.getMessage());
            return;
          }
          // The synchronized policies are only applied when they reload cleanly and match the server digest.
          client.execute(() -> {
            final var policyValidator = new ItemPolicyReloadService();
            final var policyResult = policyValidator.reload(payload.itemPolicyDocuments());
            if (!policyResult.accepted()
                || !policyResult.activeSnapshot().digest().equals(payload.itemPolicyDigest())) {
              CydaroZenithRebalance.LOGGER.error(
                  "Rejected synchronized item policies because their contents did not match digest {}.",
                  payload.itemPolicyDigest());
              return;
            }
            // Adopt the server's revision number for the validated snapshot.
            final var synchronizedPolicies = policyResult.activeSnapshot()
                .withRevision(payload.itemPolicyRevision());
            // Reached only after validation has passed, so a rejected payload leaves the
            // previously accepted configuration in force.
            ACTIVE.set(payload);
            // The policy layer is switched on only when the server enables ZENITH_ITEM_POLICY, but
            // it still receives the full feature set.
            ItemPolicyRuntime.installClientSnapshot(
                synchronizedPolicies,
                payload.enabledFeatures().contains(FeatureFlag.ZENITH_ITEM_POLICY),
                payload.enabledFeatures());
            // Runs after the snapshot is installed, so catalogs built earlier are filtered by the
            // new rules.
            ClientItemPolicyRefresh.refresh();
            CydaroZenithRebalance.LOGGER.debug(
                "Applied server configuration revision {}, rule revision {}, item-policy revision {}, and world-rank revision {}.",
                payload.configRevision(), payload.ruleRevision(),
                payload.itemPolicyRevision(),
                payload.worldRankRevision());
          });
        });

    ClientPlayConnectionEvents.DISCONNECT.register((networkHandler, client) ->
        {
          // Clearing both keeps this server's configuration and policies from carrying over to the
          // next connection; until the next sync, every query returns its default.
          ACTIVE.set(null);
          ItemPolicyRuntime.clearClientSnapshot();
        });
  }

  public static Optional<ConfigurationSyncPayload> active() {
    return Optional.ofNullable(ACTIVE.get());
  }

  /**
   * Returns the rank most recently accepted from the server, or rank zero while disconnected.
   */
  public static WorldRank worldRank() {
    final var active = ACTIVE.get();
    return active == null ? WorldRank.RANK_0 : active.worldRank();
  }

  /**
   * Returns whether the most recently synchronized server availability mask includes {@code rank}.
   */
  public static boolean isRankUnlocked(final WorldRank rank) {
    final var active = ACTIVE.get();
    // Bit n of the mask marks the rank at level n: a mask of 0b101 unlocks levels 0 and 2 but not
    // level 1. While disconnected every rank reads as locked, even rank zero, although worldRank
    // reports RANK_0.
    return active != null && (active.unlockedRankMask() & (1 << rank.level())) != 0;
  }

  public static int weaponLevelCap() {
    final var active = ACTIVE.get();
    return active == null ? 100 : active.weaponLevelCap();
  }

  public static boolean isEnabled(final FeatureFlag feature) {
    final var active = ACTIVE.get();
    // Every feature reads as disabled until the first accepted sync and again after a disconnect.
    return active != null && active.enabledFeatures().contains(feature);
  }
}
