// Stand-in for Minecraft's PacketByteBuf (net.minecraft.network.PacketByteBuf): a growable byte buffer with netty ByteBuf's reader/writer indices, no netty.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_2540 {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public class_2540() {
        this.data = new byte[64];
    }

    /** A buffer to read the given bytes from. */
    public class_2540(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    private void ensureWritable(int count) {
        if (writerIndex + count > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + count));
        }
    }

    private int take(int count) {
        if (count < 0 || readerIndex + count > writerIndex) {
            throw new IndexOutOfBoundsException("Asked for " + count + " bytes, " + readableBytes() + " left");
        }
        int start = readerIndex;
        readerIndex += count;
        return start;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public boolean isReadable() {
        return readableBytes() > 0;
    }

    /** The unread bytes. */
    public byte[] array() {
        // Only the unread bytes are copied out, while netty's ByteBuf.array() gives the whole
        // backing array itself.
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    /** A new buffer holding a copy of the unread bytes. */
    public class_2540 copy() {
        return new class_2540(array());
    }

    public class_2540 writeByte(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public class_2540 writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public byte readByte() {
        return data[take(1)];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public byte[] readBytes(int length) {
        // A byte array comes back here, while netty's readBytes(int) returns a new ByteBuf.
        int start = take(length);
        return Arrays.copyOfRange(data, start, start + length);
    }

    public class_2540 writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public class_2540 writeInt(int value) {
        return writeByte(value >>> 24).writeByte(value >>> 16).writeByte(value >>> 8).writeByte(value);
    }

    public int readInt() {
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public class_2540 writeLong(long value) {
        return writeInt((int) (value >>> 32)).writeInt((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    /** writeVarInt */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt runs past 5 bytes");
            }
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** writeVarLong */
    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0L) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong */
    public long method_10792() {
        long value = 0L;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong runs past 10 bytes");
            }
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** writeString */
    public class_2540 method_10788(String value, int maxLength) {
        // Minecraft's PacketByteBuf also caps the UTF-8 bytes at maxLength times 3 and throws
        // EncoderException, while this stub checks only the character count.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("Cannot write " + value.length() + " characters, the limit is " + maxLength);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return method_10804(bytes.length).writeBytes(bytes);
    }

    /** writeString */
    public class_2540 method_10814(String value) {
        return method_10788(value, 32767);
    }

    /** readString */
    public String method_10800(int maxLength) {
        // Minecraft checks the byte length against maxLength times 3 before reading and throws
        // DecoderException, while this stub decodes first and then checks only characters.
        String value = new String(readBytes(method_10816()), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("Read " + value.length() + " characters, the limit is " + maxLength);
        }
        return value;
    }

    /** readString */
    public String method_19772() {
        return method_10800(32767);
    }

    /** writeIdentifier */
    public class_2540 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    /** readIdentifier */
    public class_2960 method_10810() {
        return new class_2960(method_19772());
    }

    /** writeUuid */
    public class_2540 method_10797(UUID uuid) {
        return writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits());
    }

    /** readUuid */
    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }
}
