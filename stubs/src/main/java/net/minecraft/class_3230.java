// Stand-in for Minecraft's ChunkTicketType (net.minecraft.server.world.ChunkTicketType): a reason to keep a chunk loaded.
package net.minecraft;

import java.util.Comparator;

public class class_3230<T> {
    /** START */
    public static final class_3230<Object> field_14030 = new class_3230<>("start", 0L);
    /** PORTAL */
    public static final class_3230<Object> field_19280 = new class_3230<>("portal", 300L);
    /** FORCED */
    public static final class_3230<class_1923> field_14031 = new class_3230<>("forced", 0L);

    private final String name;
    private final long expiryTicks;

    protected class_3230(String name, long expiryTicks) {
        this.name = name;
        this.expiryTicks = expiryTicks;
    }

    /** create */
    public static <T> class_3230<T> method_20628(String name, Comparator<T> comparator, int expiryTicks) {
        return new class_3230<>(name, expiryTicks);
    }

    /** getExpiryTicks: 0 means the ticket stays until removed. */
    public long method_20629() { return expiryTicks; }

    @Override
    public String toString() { return name; }
}
