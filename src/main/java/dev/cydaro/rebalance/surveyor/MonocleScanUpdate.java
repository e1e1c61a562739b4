/*
 * Carries one scan progress message: protocol version, scan ID, status, dimension, target, chunk
 * progress and at most 128 positions. The constructor checks every field. write emits the fields
 * in a fixed order and read consumes them in the same order. read checks the status byte and
 * position count before building anything, rejects trailing bytes, and then goes through the same
 * constructor, so a decoded message meets the same rules as one built in code.
 */
package dev.cydaro.rebalance.surveyor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record MonocleScanUpdate(
        int protocolVersion,
        long scanId,
        Status status,
        class_2960 dimensionId,
        class_2960 targetId,
        int scannedChunks,
        int totalChunks,
        List<class_2338> positions
) {
    public static final int PROTOCOL_VERSION = 1;
    /**
     * MonocleScanSession also stops each tick's batch at this size, so one tick's positions always
     * fit in one message.
     */
    public static final int MAXIMUM_PACKET_POSITIONS = 128;

    public MonocleScanUpdate {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(dimensionId, "dimensionId");
        Objects.requireNonNull(targetId, "targetId");
        // The list is copied before its size is checked, so later changes to the caller's list
        // cannot affect the message.
        positions = List.copyOf(positions);
        // Only an exact version match is accepted; there is no fallback for other versions.
        if (protocolVersion != PROTOCOL_VERSION) {
            throw new IllegalArgumentException("Unsupported Monocle packet protocol " + protocolVersion + ".");
        }
        if (scanId < 0L) {
            throw new IllegalArgumentException("Monocle scan ID cannot be negative.");
        }
        if (scannedChunks < 0 || totalChunks < 0 || scannedChunks > totalChunks) {
            throw new IllegalArgumentException("Monocle chunk progress is invalid.");
        }
        if (positions.size() > MAXIMUM_PACKET_POSITIONS) {
            throw new IllegalArgumentException("Monocle packet contains too many positions: " + positions.size() + ".");
        }
    }

    public void write(class_2540 buffer) {
        buffer.method_10804(protocolVersion);
        buffer.method_10791(scanId);
        // The status is written as its enum ordinal in one byte, so reordering or inserting Status
        // constants changes what existing bytes mean.
        buffer.writeByte(status.ordinal());
        buffer.method_10812(dimensionId);
        buffer.method_10812(targetId);
        buffer.method_10804(scannedChunks);
        buffer.method_10804(totalChunks);
        buffer.method_10804(positions.size());
        for (class_2338 position : positions) {
            // Each position goes out as the single long from method_10063; read rebuilds it with
            // method_10092.
            buffer.writeLong(position.method_10063());
        }
    }

    public static MonocleScanUpdate read(class_2540 buffer) {
        int protocolVersion = buffer.method_10816();
        long scanId = buffer.method_10792();
        // readUnsignedByte yields 0 to 255, so only the upper bound needs checking before the
        // values() lookup.
        int statusOrdinal = buffer.readUnsignedByte();
        if (statusOrdinal >= Status.values().length) {
            throw new IllegalArgumentException("Unknown Monocle packet status " + statusOrdinal + ".");
        }
        class_2960 dimensionId = buffer.method_10810();
        class_2960 targetId = buffer.method_10810();
        int scannedChunks = buffer.method_10816();
        int totalChunks = buffer.method_10816();
        int count = buffer.method_10816();
        // The count is checked before it is used as the list capacity, so a value above 128 never
        // sizes an allocation.
        if (count < 0 || count > MAXIMUM_PACKET_POSITIONS) {
            throw new IllegalArgumentException("Invalid Monocle packet position count " + count + ".");
        }
        List<class_2338> positions = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            positions.add(class_2338.method_10092(buffer.readLong()));
        }
        // Any bytes left after the positions cause rejection, so write and read must list the same
        // fields in the same order.
        if (buffer.isReadable()) {
            throw new IllegalArgumentException("Monocle packet contains trailing data.");
        }
        return new MonocleScanUpdate(
                protocolVersion,
                scanId,
                Status.values()[statusOrdinal],
                dimensionId,
                targetId,
                scannedChunks,
                totalChunks,
                positions
        );
    }

    /**
     * The declaration order is the wire encoding, through ordinal in write and values() in read.
     */
    public enum Status {
        STARTED,
        BATCH,
        COMPLETE,
        CLEARED,
        REJECTED
    }
}
