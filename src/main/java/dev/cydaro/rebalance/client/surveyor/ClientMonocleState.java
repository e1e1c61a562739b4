/*
 * Holds the client's copy of one block-search scan and lets the player start or cancel one. select
 * and clear reset local state and send a request. The server's updates arrive through the
 * receiver, are parsed on the networking thread and then applied on the client thread, where apply
 * starts, extends or drops the scan. Positions are stored packed, capped, and checked against the
 * loaded world twice: when received and again on every visiblePositions call. All state is static
 * and is wiped on disconnect.
 */
package dev.cydaro.rebalance.client.surveyor;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.surveyor.MonocleScanUpdate;
import dev.cydaro.rebalance.surveyor.SurveyorsMonocleManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class ClientMonocleState {
    /**
     * Action bytes that open a request packet; ACTION_SELECT is followed by the target id as a
     * string, ACTION_CLEAR by nothing.
     */
    private static final int ACTION_CLEAR = 0;
    private static final int ACTION_SELECT = 1;
    /**
     * Cap on stored positions; once reached, further positions in updates are dropped while the
     * progress counters still advance.
     */
    private static final int HARD_MAXIMUM_RESULTS = 1024;

    /**
     * -1 marks that no scan is active; reset puts it back.
     */
    private static long scanId = -1L;
    private static class_2960 dimensionId;
    private static class_2960 targetId;
    /**
     * Packed positions; the set ignores positions repeated by later updates and keeps first-seen
     * order.
     */
    private static final LinkedHashSet<Long> POSITIONS = new LinkedHashSet<>();
    private static int scannedChunks;
    private static int totalChunks;
    private static boolean complete;

    private ClientMonocleState() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(SurveyorsMonocleManager.UPDATE_PACKET_ID, (client, handler, buffer, responseSender) -> {
            final MonocleScanUpdate update;
            // A malformed packet is logged and dropped without touching the current scan.
            try {
                update = MonocleScanUpdate.read(buffer);
            } catch (final RuntimeException exception) {
                CydaroZenithRebalance.LOGGER.warn(
                    "Rejected invalid Surveyor's Monocle update: {}",
                    exception.getMessage()
                );
                return;
            }
            // Hands the update to the client thread so the static fields are only changed there,
            // not on the thread running this receiver.
            client.execute(() -> apply(client, update));
        });
        // Leaving a server drops the scan so its positions never show in the next world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    public static void select(final class_2960 selectedTargetId) {
        // Ids missing from the block registry return before reset, so a bad selection leaves the
        // running scan intact.
        if (!class_7923.field_41175.method_10250(selectedTargetId)) {
            return;
        }
        // Local state is cleared even when no request can go out; the new scan only appears once
        // the server answers with STARTED.
        reset();
        if (!canSendRequest()) {
            return;
        }
        final class_2540 buffer = PacketByteBufs.create();
        buffer.writeByte(ACTION_SELECT);
        // The id is written as a string limited to 128 characters.
        buffer.method_10788(selectedTargetId.toString(), 128);
        ClientPlayNetworking.send(SurveyorsMonocleManager.REQUEST_PACKET_ID, buffer);
    }

    public static void clear() {
        reset();
        if (!canSendRequest()) {
            return;
        }
        final class_2540 buffer = PacketByteBufs.create();
        buffer.writeByte(ACTION_CLEAR);
        ClientPlayNetworking.send(SurveyorsMonocleManager.REQUEST_PACKET_ID, buffer);
    }

    public static Optional<class_2960> targetId() {
        return Optional.ofNullable(targetId);
    }

    public static List<class_2338> visiblePositions(final class_310 client) {
        // Empty unless a world is loaded and it is the dimension the scan ran in.
        if (client.field_1687 == null
            || dimensionId == null
            || targetId == null
            || !client.field_1687.method_27983().method_29177().equals(dimensionId)
        ) {
            return List.of();
        }
        final class_2248 target = class_7923.field_41175.method_17966(targetId).orElse(null);
        if (target == null) {
            return List.of();
        }
        final List<class_2338> visible = new ArrayList<>(POSITIONS.size());
        for (final long packed : POSITIONS) {
            // The shift by 4 turns block coordinates into chunk coordinates, rounding down: x = 35
            // gives chunk 2, x = -1 gives chunk -1.
            final class_2338 position = class_2338.method_10092(packed);
            // Only keep positions in loaded chunks that still hold the target block
            if (client.field_1687.method_2935().method_12123(position.method_10263() >> 4, position.method_10260() >> 4)
                && client.field_1687.method_8320(position).method_27852(target)
            ) {
                visible.add(position);
            }
        }
        // An unmodifiable copy, so callers cannot change POSITIONS through it.
        return List.copyOf(visible);
    }

    public static int resultCount() {
        return POSITIONS.size();
    }

    public static int scannedChunks() {
        return scannedChunks;
    }

    public static int totalChunks() {
        return totalChunks;
    }

    public static boolean complete() {
        return complete;
    }

    private static void apply(final class_310 client, final MonocleScanUpdate update) {
        // A server-side cancel or refusal drops everything.
        if (update.status() == MonocleScanUpdate.Status.CLEARED
            || update.status() == MonocleScanUpdate.Status.REJECTED
        ) {
            reset();
            return;
        }
        // An update for a dimension other than the player's also ends the scan, since its
        // positions cannot be checked here.
        if (client.field_1687 == null
            || !client.field_1687.method_27983().method_29177().equals(update.dimensionId())
        ) {
            reset();
            return;
        }
        // STARTED replaces any previous scan outright, adopting its id, dimension, target and
        // chunk total.
        if (update.status() == MonocleScanUpdate.Status.STARTED) {
            scanId = update.scanId();
            dimensionId = update.dimensionId();
            targetId = update.targetId();
            POSITIONS.clear();
            scannedChunks = 0;
            totalChunks = update.totalChunks();
            complete = false;
            return;
        }
        // Ignore updates that belong to a different scan
        if (scanId != update.scanId()
            || !update.dimensionId().equals(dimensionId)
            || !update.targetId().equals(targetId)
        ) {
            return;
        }
        final class_2248 target = class_7923.field_41175.method_17966(targetId).orElse(null);
        if (target == null) {
            reset();
            return;
        }
        // A position is kept only if its chunk is loaded here and it still holds the target;
        // positions failing this are dropped for good, not retried later.
        for (final class_2338 position : update.positions()) {
            if (POSITIONS.size() >= HARD_MAXIMUM_RESULTS) {
                break;
            }
            if (client.field_1687.method_2935()
                .method_12123(position.method_10263() >> 4, position.method_10260() >> 4)
                && client.field_1687.method_8320(position).method_27852(target)
            ) {
                POSITIONS.add(position.method_10063());
            }
        }
        // Progress is taken as sent, even when positions were cut off by the cap.
        scannedChunks = update.scannedChunks();
        totalChunks = update.totalChunks();
        // Any status other than COMPLETE leaves the scan marked as still running.
        complete = update.status() == MonocleScanUpdate.Status.COMPLETE;
    }

    private static void reset() {
        scanId = -1L;
        dimensionId = null;
        targetId = null;
        POSITIONS.clear();
        scannedChunks = 0;
        totalChunks = 0;
        complete = false;
    }

    private static boolean canSendRequest() {
        final class_310 client = class_310.method_1551();
        // Requests need an active connection and a server that accepts the request channel.
        return client.method_1562() != null
            && ClientPlayNetworking.canSend(SurveyorsMonocleManager.REQUEST_PACKET_ID);
    }
}
