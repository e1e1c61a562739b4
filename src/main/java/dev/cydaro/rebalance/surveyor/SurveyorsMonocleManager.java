/*
 * Runs the server side of a block-finding scan. Clients send a select or clear request, and each
 * server tick advances one scan session per player over loaded chunks near that player, sending
 * found positions back in update packets. receiveRequest only parses the packet; the work runs
 * later through server.execute in startScan or clear. Sessions live in SESSIONS keyed by player
 * UUID, LAST_REQUEST_TICKS throttles requests, and CACHE is shared by all sessions and dropped on
 * chunk unload and config changes. initialize must run before any of this is wired.
 */
package dev.cydaro.rebalance.surveyor;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class SurveyorsMonocleManager {
  public static final class_2960 REQUEST_PACKET_ID =
      new class_2960("cydaro_rebalance", "surveyors_monocle_request");
  public static final class_2960 UPDATE_PACKET_ID =
      new class_2960("cydaro_rebalance", "surveyors_monocle_update");

  /**
   * Action codes read as one unsigned byte at the start of a request; any other value makes the
   * request malformed.
   */
  private static final int ACTION_CLEAR = 0;
  private static final int ACTION_SELECT = 1;
  /**
   * Longest target string the request reader accepts; a longer one throws and the request is
   * dropped as malformed.
   */
  private static final int MAXIMUM_IDENTIFIER_LENGTH = 128;
  /**
   * Registry id of a fixed block, sent as the target field in CLEARED and REJECTED packets, which
   * have no real target.
   */
  private static final class_2960 EMPTY_TARGET_ID =
      class_7923.field_41175.method_10221(class_2246.field_10124);
  private static final AtomicLong NEXT_SCAN_ID = new AtomicLong();
  private static final Map<UUID, MonocleScanSession> SESSIONS = new LinkedHashMap<>();
  /**
   * Game time of each player's last accepted select request, kept even after that player's session
   * ends.
   */
  private static final Map<UUID, Long> LAST_REQUEST_TICKS = new LinkedHashMap<>();
  private static final MonocleChunkCache CACHE = new MonocleChunkCache();
  /**
   * Config revision last seen by tick; a mismatch there drops every session and the cache.
   */
  private static long observedConfigRevision = -1L;
  /**
   * Set at the end of the synchronized initialize, so repeated calls register the handlers only
   * once.
   */
  private static boolean initialized;

  private SurveyorsMonocleManager() {}

  public static synchronized void initialize() {
    if (initialized) {
      return;
    }

    // Taken before registering the tick handler, so the first tick does not treat the current
    // config as a change.
    observedConfigRevision = ServerConfigManager.revision();
    ServerPlayNetworking.registerGlobalReceiver(
        REQUEST_PACKET_ID,
        (server, player, handler, buffer, responseSender) ->
            receiveRequest(server, player, buffer));
    ServerTickEvents.END_SERVER_TICK.register(SurveyorsMonocleManager::tick);
    ServerPlayConnectionEvents.DISCONNECT.register(
        (handler, server) -> {
          // Removing the throttle entry too means a player who reconnects can select again without
          // waiting out the cooldown.
          SESSIONS.remove(handler.field_14140.method_5667());
          LAST_REQUEST_TICKS.remove(handler.field_14140.method_5667());
        });
    // Cache entries are keyed by dimension id plus chunk position, so an unload drops only that
    // chunk's results.
    ServerChunkEvents.CHUNK_UNLOAD.register(
        (world, chunk) ->
            CACHE.unload(world.method_27983().method_29177(), chunk.method_12004()));
    ServerLifecycleEvents.SERVER_STOPPED.register(
        server -> {
          SESSIONS.clear();
          LAST_REQUEST_TICKS.clear();
          CACHE.clear();
        });
    initialized = true;
  }

  /**
   * Called from outside this class when a chunk's contents change; chunks whose world is not the
   * class_3218 type are ignored.
   */
  public static void invalidateChunk(class_2818 chunk) {
    if (chunk.method_12200() instanceof class_3218 world) {
      CACHE.invalidate(world.method_27983().method_29177(), chunk.method_12004());
    }
  }

  /**
   * True only when the chunk manager reports the chunk loaded and the player is in the collection
   * that field_17254 returns for that position.
   */
  static boolean isTrackedLoadedChunk(class_3222 player, class_1923 chunkPos) {
    class_3218 world = player.method_51469();
    class_3215 chunkManager = world.method_14178();
    return chunkManager.method_12123(chunkPos.field_9181, chunkPos.field_9180)
        && chunkManager.field_17254.method_17210(chunkPos, false).contains(player);
  }

  /**
   * Runs from the networking callback, so it only parses; all session changes are deferred to the
   * server thread with server.execute.
   */
  private static void receiveRequest(
      MinecraftServer server, class_3222 player, class_2540 buffer) {
    final int action;
    final class_2960 targetId;
    try {
      // Layout: one action byte, then for select only a string of at most 128 characters, with
      // nothing after it.
      action = buffer.readUnsignedByte();
      if (action == ACTION_SELECT) {
        targetId = class_2960.method_12829(buffer.method_10800(MAXIMUM_IDENTIFIER_LENGTH));
        if (targetId == null) {
          throw new IllegalArgumentException("Invalid target identifier.");
        }
      } else if (action == ACTION_CLEAR) {
        targetId = null;
      } else {
        throw new IllegalArgumentException("Unknown request action.");
      }
      // Leftover bytes reject the whole request, so a clear followed by a string is refused rather
      // than half read.
      if (buffer.isReadable()) {
        throw new IllegalArgumentException("Trailing request data.");
      }
    } catch (RuntimeException exception) {
      // Any runtime failure, including reading past the end of the buffer, is logged and dropped
      // without a reply to the client.
      CydaroZenithRebalance.LOGGER.warn(
          "Rejected malformed Surveyor's Monocle request from {}.", player.method_7334().getName());
      return;
    }

    server.execute(
        () -> {
          if (action == ACTION_CLEAR) {
            // The client is always told the scan is cleared, even if no session existed.
            clear(player, true);
          } else {
            startScan(player, targetId);
          }
        });
  }

  /**
   * Order matters: equipment check, then cooldown, then target check. The cooldown is recorded
   * before the target is checked, so an invalid target still uses it up.
   */
  private static void startScan(class_3222 player, class_2960 targetId) {
    if (!enabled() || !SurveyorsMonocleContent.isEquipped(player)) {
      reject(player, "message.cydaro_rebalance.surveyors_monocle.not_equipped");
      return;
    }

    ServerConfig.SurveyorsMonocleSettings settings =
        ServerConfigManager.active().surveyorsMonocle();
    long now = player.method_51469().method_8510();
    // Far in the past, so a player's first request is never throttled.
    long lastRequest =
        LAST_REQUEST_TICKS.getOrDefault(
            player.method_5667(), Long.MIN_VALUE / 2L);
    // With a cooldown of 20 and a last request at tick 100, a request at tick 110 gives 10 < 20
    // and is refused; one at tick 120 passes. Halving Long.MIN_VALUE keeps now minus it from
    // overflowing.
    if (now - lastRequest < settings.requestCooldownTicks()) {
      reject(player, "message.cydaro_rebalance.surveyors_monocle.too_fast");
      return;
    }
    LAST_REQUEST_TICKS.put(player.method_5667(), now);

    Optional<class_2248> target = class_7923.field_41175.method_17966(targetId);
    // Unknown ids and blocks whose default state returns true for method_26215 are refused.
    if (target.isEmpty() || target.get().method_9564().method_26215()) {
      reject(player, "message.cydaro_rebalance.surveyors_monocle.invalid_target");
      return;
    }

    MonocleScanSession session =
        createSession(player, targetId, target.get(), settings, true);
    // Replaces any earlier session, so each player has at most one scan.
    SESSIONS.put(player.method_5667(), session);
    sendUpdate(player, session, MonocleScanUpdate.Status.STARTED, 0, List.of());
  }

  private static void tick(MinecraftServer server) {
    long currentRevision = ServerConfigManager.revision();
    // On a config change, clients with a session get CLEARED before every session and cached
    // result is dropped; players must select again.
    if (observedConfigRevision != currentRevision) {
      observedConfigRevision = currentRevision;
      for (class_3222 player : server.method_3760().method_14571()) {
        if (SESSIONS.containsKey(player.method_5667())) {
          sendCleared(player);
        }
      }
      SESSIONS.clear();
      CACHE.clear();
    }

    // Iterates a copy because entries are removed or replaced inside the loop.
    for (Map.Entry<UUID, MonocleScanSession> entry : new ArrayList<>(SESSIONS.entrySet())) {
      class_3222 player = server.method_3760().method_14602(entry.getKey());
      MonocleScanSession session = entry.getValue();
      // A session ends if the player is offline, the feature is off, the item is unequipped or the
      // player changed dimension; only an online player is told.
      if (player == null
          || !enabled()
          || !SurveyorsMonocleContent.isEquipped(player)
          || !player
              .method_51469()
              .method_27983()
              .method_29177()
              .equals(session.dimensionId())) {
        SESSIONS.remove(entry.getKey());
        if (player != null) {
          sendCleared(player);
        }
        continue;
      }

      // Restart the scan around the new chunk once the player has moved.
      if (!session.centerChunk().equals(player.method_31476())) {
        // The new session gets a fresh scan id, current settings and chunk list, and no completion
        // message.
        session =
            createSession(
                player,
                session.targetId(),
                session.targetBlock(),
                ServerConfigManager.active().surveyorsMonocle(),
                false);
        SESSIONS.put(entry.getKey(), session);
        sendUpdate(player, session, MonocleScanUpdate.Status.STARTED, 0, List.of());
      }
      // Finished sessions stay in the map so that moving to another chunk restarts them.
      if (session.complete()) {
        continue;
      }

      MonocleScanSession.TickResult result = session.tick(player, CACHE);
      // Ticks that found nothing and did not finish send no packet.
      if (!result.positions().isEmpty() || result.complete()) {
        sendUpdate(
            player,
            session,
            result.complete()
                ? MonocleScanUpdate.Status.COMPLETE
                : MonocleScanUpdate.Status.BATCH,
            result.scannedChunks(),
            result.positions());
      }
      if (result.complete() && session.announceCompletion()) {
        player.method_7353(
            class_2561.method_43469(
                    result.resultLimitReached()
                        ? "message.cydaro_rebalance.surveyors_monocle.complete_limited"
                        : "message.cydaro_rebalance.surveyors_monocle.complete",
                    result.resultCount())
                .method_27692(class_124.field_1065),
            true);
      }
    }
  }

  private static MonocleScanSession createSession(
      class_3222 player,
      class_2960 targetId,
      class_2248 targetBlock,
      ServerConfig.SurveyorsMonocleSettings settings,
      boolean announceCompletion) {
    // The chunk list is fixed here from the player's current chunk; later moves create a new
    // session instead.
    class_1923 center = player.method_31476();
    return new MonocleScanSession(
        nextScanId(),
        player.method_51469().method_27983().method_29177(),
        targetId,
        targetBlock,
        center,
        trackedChunks(player, settings.searchRadiusChunks(), center),
        settings,
        announceCompletion);
  }

  private static List<class_1923> trackedChunks(
      class_3222 player, int radius, class_1923 center) {
    // Sized for the full square, e.g. radius 2 gives 5 × 5 = 25 slots.
    List<class_1923> chunks = new ArrayList<>((radius * 2 + 1) * (radius * 2 + 1));
    for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
      for (int offsetX = -radius; offsetX <= radius; offsetX++) {
        class_1923 candidate =
            new class_1923(center.field_9181 + offsetX, center.field_9180 + offsetZ);
        // Chunks not loaded or not tracked for this player are left out, so the total can be below
        // the full square.
        if (isTrackedLoadedChunk(player, candidate)) {
          chunks.add(candidate);
        }
      }
    }
    // Nearest chunks first, ties broken by x then z for a stable order.
    chunks.sort(
        Comparator.comparingLong((class_1923 position) -> squaredChunkDistance(center, position))
            .thenComparingInt(position -> position.field_9181)
            .thenComparingInt(position -> position.field_9180));
    return List.copyOf(chunks);
  }

  private static long squaredChunkDistance(class_1923 first, class_1923 second) {
    // Widening to long before subtracting keeps extreme chunk coordinates from overflowing int.
    long x = (long) first.field_9181 - second.field_9181;
    long z = (long) first.field_9180 - second.field_9180;
    return x * x + z * z;
  }

  private static void clear(class_3222 player, boolean notifyClient) {
    SESSIONS.remove(player.method_5667());
    if (notifyClient) {
      sendCleared(player);
    }
  }

  /**
   * Also ends any running session; the REJECTED packet gets a new scan id and the placeholder
   * target.
   */
  private static void reject(class_3222 player, String translationKey) {
    SESSIONS.remove(player.method_5667());
    player.method_7353(
        class_2561.method_43471(translationKey).method_27692(class_124.field_1061), true);
    sendStatus(
        player,
        new MonocleScanUpdate(
            MonocleScanUpdate.PROTOCOL_VERSION,
            nextScanId(),
            MonocleScanUpdate.Status.REJECTED,
            player.method_51469().method_27983().method_29177(),
            EMPTY_TARGET_ID,
            0,
            0,
            List.of()));
  }

  private static void sendCleared(class_3222 player) {
    sendStatus(
        player,
        new MonocleScanUpdate(
            MonocleScanUpdate.PROTOCOL_VERSION,
            nextScanId(),
            MonocleScanUpdate.Status.CLEARED,
            player.method_51469().method_27983().method_29177(),
            EMPTY_TARGET_ID,
            0,
            0,
            List.of()));
  }

  private static void sendUpdate(
      class_3222 player,
      MonocleScanSession session,
      MonocleScanUpdate.Status status,
      int scannedChunks,
      List<class_2338> positions) {
    // The scanned count is capped at the session's chunk total before sending.
    sendStatus(
        player,
        new MonocleScanUpdate(
            MonocleScanUpdate.PROTOCOL_VERSION,
            session.scanId(),
            status,
            session.dimensionId(),
            session.targetId(),
            Math.min(scannedChunks, session.totalChunks()),
            session.totalChunks(),
            positions));
  }

  private static void sendStatus(class_3222 player, MonocleScanUpdate update) {
    // Players whose client cannot receive this channel get no packet.
    if (!ServerPlayNetworking.canSend(player, UPDATE_PACKET_ID)) {
      return;
    }

    class_2540 buffer = PacketByteBufs.create();
    update.write(buffer);
    ServerPlayNetworking.send(player, UPDATE_PACKET_ID, buffer);
  }

  private static long nextScanId() {
    // Starts at 1 and wraps from Long.MAX_VALUE back to 1, so ids stay positive.
    return NEXT_SCAN_ID.updateAndGet(value -> value == Long.MAX_VALUE ? 1L : value + 1L);
  }

  private static boolean enabled() {
    return ServerConfigManager.active().isEnabled(FeatureFlag.SURVEYORS_MONOCLE);
  }
}
