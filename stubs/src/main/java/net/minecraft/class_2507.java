// Stand-in for Minecraft's NbtIo (net.minecraft.nbt.NbtIo): the binary NBT format, optionally gzipped.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    /** write: a root compound with an empty name. */
    public static void method_10628(class_2487 compound, DataOutput output) throws IOException {
        output.writeByte(class_2520.COMPOUND);
        output.writeUTF("");
        compound.method_10713(output);
    }

    /** read */
    public static class_2487 method_10627(DataInput input) throws IOException {
        if (input.readByte() != class_2520.COMPOUND) {
            throw new IOException("NBT data does not start with a compound");
        }
        input.readUTF();
        return (class_2487) readPayload(input, class_2520.COMPOUND);
    }

    /** writeCompressed */
    public static void method_10634(class_2487 compound, File file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            method_10628(compound, output);
        }
    }

    /** readCompressed */
    public static class_2487 method_10633(File file) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return method_10627(input);
        }
    }

    /**
     * Unlike Minecraft's NbtIo, this reader keeps no depth or size count, so deeply nested lists
     * or compounds recurse without any limit.
     */
    private static class_2520 readPayload(DataInput input, byte type) throws IOException {
        switch (type) {
            case class_2520.BYTE: return new class_2514(type, input.readByte());
            case class_2520.SHORT: return new class_2514(type, input.readShort());
            case class_2520.INT: return new class_2514(type, input.readInt());
            case class_2520.LONG: return new class_2514(type, input.readLong());
            case class_2520.FLOAT: return new class_2514(type, input.readFloat());
            case class_2520.DOUBLE: return new class_2514(type, input.readDouble());
            case class_2520.STRING: return class_2519.method_23256(input.readUTF());
            case class_2520.INT_ARRAY: {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = input.readInt();
                }
                return new class_2495(values);
            }
            case class_2520.LIST: {
                byte held = input.readByte();
                int size = input.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(input, held));
                }
                return list;
            }
            case class_2520.COMPOUND: {
                class_2487 compound = new class_2487();
                byte entryType;
                while ((entryType = input.readByte()) != 0) {
                    String key = input.readUTF();
                    compound.method_10566(key, readPayload(input, entryType));
                }
                return compound;
            }
            // Byte-array and long-array tags, which Minecraft's NbtIo reads, end here with an
            // IOException in this stub.
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
