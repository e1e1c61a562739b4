// Stand-in for Minecraft's NbtCompound (net.minecraft.nbt.NbtCompound): named tags with typed getters that default when absent.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Entries keep insertion order here, so writing and toString follow it, while the game's
     * compound uses a HashMap with no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public byte method_10711() {
        return COMPOUND;
    }

    /** isEmpty */
    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** put */
    public class_2520 method_10566(String key, class_2520 element) {
        // A null element throws NullPointerException here, while the game throws
        // IllegalArgumentException.
        return entries.put(key, java.util.Objects.requireNonNull(element, "Null tag"));
    }

    /** getType: 0 when absent. */
    public byte method_10540(String key) {
        class_2520 element = entries.get(key);
        return element == null ? 0 : element.method_10711();
    }

    /** contains */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** contains: type 99 matches any number. */
    public boolean method_10573(String key, int type) {
        byte actual = method_10540(key);
        return actual == type || type == NUMBER && actual >= BYTE && actual <= DOUBLE;
    }

    /** remove */
    public void method_10551(String key) {
        entries.remove(key);
    }

    /** putByte */
    public void method_10567(String key, byte value) {
        entries.put(key, new class_2514(BYTE, value));
    }

    /** putShort */
    public void method_10575(String key, short value) {
        entries.put(key, new class_2514(SHORT, value));
    }

    /** putInt */
    public void method_10569(String key, int value) {
        entries.put(key, new class_2514(INT, value));
    }

    /** putLong */
    public void method_10544(String key, long value) {
        entries.put(key, new class_2514(LONG, value));
    }

    /** putFloat */
    public void method_10548(String key, float value) {
        entries.put(key, new class_2514(FLOAT, value));
    }

    /** putDouble */
    public void method_10549(String key, double value) {
        entries.put(key, new class_2514(DOUBLE, value));
    }

    /** putBoolean */
    public void method_10556(String key, boolean value) {
        method_10567(key, (byte) (value ? 1 : 0));
    }

    /** putString */
    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    /** putUuid: four ints, as in the game. */
    public void method_25927(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        entries.put(key, new class_2495(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** containsUuid */
    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 array && array.method_10588().length == 4;
    }

    /** getUuid */
    public UUID method_25926(String key) {
        if (!method_25928(key)) {
            throw new IllegalArgumentException("Not a UUID: " + key);
        }
        int[] v = ((class_2495) entries.get(key)).method_10588();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    private class_2514 number(String key) {
        return entries.get(key) instanceof class_2514 number ? number : null;
    }

    /** getByte */
    public byte method_10571(String key) {
        class_2514 n = number(key);
        return n == null ? 0 : n.method_10698();
    }

    /** getShort */
    public short method_10568(String key) {
        class_2514 n = number(key);
        return n == null ? 0 : n.method_10696();
    }

    /** getInt */
    public int method_10550(String key) {
        class_2514 n = number(key);
        return n == null ? 0 : n.method_10701();
    }

    /** getLong */
    public long method_10537(String key) {
        class_2514 n = number(key);
        return n == null ? 0L : n.method_10699();
    }

    /** getFloat */
    public float method_10583(String key) {
        class_2514 n = number(key);
        return n == null ? 0.0F : n.method_10700();
    }

    /** getDouble */
    public double method_10574(String key) {
        class_2514 n = number(key);
        return n == null ? 0.0D : n.method_10697();
    }

    /** getBoolean */
    public boolean method_10577(String key) {
        return method_10571(key) != 0;
    }

    /** getString: "" when absent or not a string. */
    public String method_10558(String key) {
        return method_10573(key, STRING) ? entries.get(key).method_10714() : "";
    }

    /** getCompound: a new, unattached compound when absent. */
    public class_2487 method_10562(String key) {
        return method_10573(key, COMPOUND) ? (class_2487) entries.get(key) : new class_2487();
    }

    /** getList: a new, unattached list when absent or holding another type. */
    public class_2499 method_10554(String key, int type) {
        if (method_10573(key, LIST)) {
            class_2499 list = (class_2499) entries.get(key);
            if (list.isEmpty() || list.method_10601() == type) {
                return list;
            }
        }
        return new class_2499();
    }

    /** copy: deep. */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.method_10707()));
        return copy;
    }

    public class_2487 method_10707() {
        return method_10553();
    }

    public String method_10714() {
        return toString();
    }

    public void method_10713(DataOutput output) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            output.writeByte(entry.getValue().method_10711());
            output.writeUTF(entry.getKey());
            entry.getValue().method_10713(output);
        }
        output.writeByte(0);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2487 compound && compound.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        // Keys are written bare here, unlike the game's string writer, which quotes keys that need
        // it.
        entries.forEach((key, value) -> builder.append(builder.length() > 1 ? "," : "").append(key).append(':').append(value));
        return builder.append('}').toString();
    }
}
