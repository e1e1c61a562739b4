// Stand-in for Minecraft's ChunkTicketType (net.minecraft.server.world.ChunkTicketType): a reason to keep a chunk loaded.
package net.minecraft;

public class class_3230<T> {
    /** PORTAL */
    public static final class_3230<Object> field_19280 = new class_3230<>("portal", 300L);

    private final String name;
    private final long expiryTicks;

    protected class_3230(String name, long expiryTicks) {
        this.name = name;
        this.expiryTicks = expiryTicks;
    }

    /** getExpiryTicks: 0 means the ticket stays until removed. */
    public long method_20629() { return expiryTicks; }

    @Override
    public String toString() { return name; }
}
