// Stand-in for Minecraft's AbstractNbtNumber (net.minecraft.nbt.AbstractNbtNumber); one class holds the byte, short, int, long, float and double tags.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2514 implements class_2520 {
    private final byte type;
    private final Number value;

    public class_2514(byte type, Number value) {
        if (type < BYTE || type > DOUBLE) {
            throw new IllegalArgumentException("Not a numeric tag type: " + type);
        }
        this.type = type;
        // The value is kept as given, not narrowed to the type: a byte tag built from 300 gives
        // 300 from method_10701 yet writes one byte, while Minecraft's numeric tags hold only
        // their own type.
        this.value = value;
    }

    public byte method_10711() {
        return type;
    }

    public class_2514 method_10707() {
        return this;
    }

    /** intValue */
    public int method_10701() {
        return value.intValue();
    }

    /** longValue */
    public long method_10699() {
        return value.longValue();
    }

    /** shortValue */
    public short method_10696() {
        return value.shortValue();
    }

    /** byteValue */
    public byte method_10698() {
        return value.byteValue();
    }

    /** floatValue */
    public float method_10700() {
        return value.floatValue();
    }

    /** doubleValue */
    public double method_10697() {
        return value.doubleValue();
    }

    public String method_10714() {
        return value.toString();
    }

    public void method_10713(DataOutput output) throws IOException {
        switch (type) {
            case BYTE -> output.writeByte(value.byteValue());
            case SHORT -> output.writeShort(value.shortValue());
            case INT -> output.writeInt(value.intValue());
            case LONG -> output.writeLong(value.longValue());
            case FLOAT -> output.writeFloat(value.floatValue());
            default -> output.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2514 n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return 31 * type + value.hashCode();
    }

    @Override
    public String toString() {
        return value + switch (type) {
            case BYTE -> "b";
            case SHORT -> "s";
            case LONG -> "L";
            case FLOAT -> "f";
            case DOUBLE -> "d";
            default -> "";
        };
    }
}
