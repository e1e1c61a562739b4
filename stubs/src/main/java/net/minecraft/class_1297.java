// Stand-in for Minecraft's Entity (net.minecraft.entity.Entity).
package net.minecraft;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private class_5529 removalReason;
    private class_2561 customName;
    private boolean customNameVisible;
    private class_1297 vehicle;
    private class_5454 customTeleportTarget;
    public int age;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** Entity$RemovalReason */
    public enum class_5529 {
        field_26998(true, false), field_26999(true, false), field_27000(false, true),
        field_27001(false, false), field_27002(false, false);
        private final boolean destroy, save;
        class_5529(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        /** shouldSave */
        public boolean method_31487() { return save; }
    }

    public UUID method_5667() { return uuid; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public void method_51502(class_1937 world) { this.world = world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    /**
     * Each call returns a fresh damage-source factory in this stub, while Minecraft hands back the
     * world's shared one.
     */
    public class_8109 method_48923() { return new class_8109(); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public class_1923 method_31476() { return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
    /** setPosition */
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) { method_5814(x, y, z); this.yaw = yaw; this.pitch = pitch; }
    public void method_5859(double x, double y, double z) { method_5808(x, y, z, yaw, pitch); }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_2561 method_5797() { return customName; }
    public boolean method_16914() { return customName != null; }
    public void method_5665(class_2561 name) { this.customName = name; }
    public boolean method_5807() { return customNameVisible; }
    public void method_5880(boolean visible) { this.customNameVisible = visible; }
    /** getName */
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43471(type.method_5882()); }
    public class_2561 method_5476() { return method_5477(); }

    public void method_5848() { vehicle = null; }
    public boolean method_7325() { return false; }
    public Iterable<class_1799> method_5661() { return List.of(); }
    public void method_5673(class_1304 slot, class_1799 stack) { }

    public boolean method_5805() { return !method_31481(); }
    public boolean method_31481() { return removalReason != null; }
    public class_5529 method_35049() { return removalReason; }
    /** unsetRemoved */
    public void method_36209() { removalReason = null; }
    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (world != null) {
            world.onEntityRemoved(this);
        }
    }
    public void method_31472() { method_5650(class_5529.field_26999); }
    public void method_5768() { method_5650(class_5529.field_26998); }
    /** damage: plain entities take no damage. */
    public boolean method_5643(class_1282 source, float amount) { return false; }

    public void method_5773() { age++; }
    /** interact */
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
    public void method_5694(class_1657 player) { }

    /**
     * Position and angles go under separate PosX, PosY, PosZ, Yaw and Pitch keys, and velocity is
     * not saved at all, unlike Minecraft, which writes Pos, Motion and Rotation lists; so a copy
     * made through this NBT starts with zero velocity unless the caller sets it.
     */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10549("PosX", x);
        nbt.method_10549("PosY", y);
        nbt.method_10549("PosZ", z);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        nbt.method_25927("UUID", uuid);
        if (customName != null) {
            nbt.method_10582("CustomName", customName.getString());
        }
        if (customNameVisible) {
            nbt.method_10556("CustomNameVisible", true);
        }
        method_5652(nbt);
        return nbt;
    }

    /** saveNbt: writeNbt plus the type id. */
    public boolean method_5662(class_2487 nbt) {
        if (method_31481() && !removalReason.method_31487()) {
            return false;
        }
        nbt.method_10582("id", class_7923.field_41177.method_10221(type).toString());
        method_5647(nbt);
        return true;
    }

    public void method_5651(class_2487 nbt) {
        method_5808(nbt.method_10574("PosX"), nbt.method_10574("PosY"), nbt.method_10574("PosZ"),
                nbt.method_10583("Yaw"), nbt.method_10583("Pitch"));
        if (nbt.method_25928("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        customNameVisible = nbt.method_10577("CustomNameVisible");
        method_5749(nbt);
    }

    public void method_5652(class_2487 nbt) { }
    public void method_5749(class_2487 nbt) { }

    /** copyFrom: the NBT round trip the game uses when an entity changes dimension. */
    public void method_5878(class_1297 original) {
        class_2487 nbt = original.method_5647(new class_2487());
        nbt.method_10551("Dimension");
        method_5651(nbt);
    }

    public void setCustomTeleportTarget(class_5454 target) { this.customTeleportTarget = target; }

    /** FabricDimensions.teleport: moveToWorld with the given target. */
    public class_1297 cydaroTeleportTo(class_3218 destination, class_5454 target) {
        if (destination == world) {
            method_5808(target.field_25879.field_1352, target.field_25879.field_1351, target.field_25879.field_1350,
                    target.field_25881, target.field_25882);
            method_18799(target.field_25880);
            return this;
        }
        setCustomTeleportTarget(target);
        return method_5731(destination);
    }

    /** getTeleportTarget */
    protected class_5454 method_30329(class_3218 destination) {
        class_5454 target = customTeleportTarget;
        customTeleportTarget = null;
        // With no custom target set, this falls back to the entity's own position, velocity and
        // angles, whereas Minecraft computes a portal target and gives null when the trip involves
        // no portal dimension.
        return target != null ? target : new class_5454(method_19538(), velocity, yaw, pitch);
    }

    /** moveToWorld: a copy enters the destination and this one is removed as CHANGED_DIMENSION. */
    public class_1297 method_5731(class_3218 destination) {
        if (!(world instanceof class_3218) || method_31481()) {
            return null;
        }
        class_5454 target = method_30329(destination);
        class_1297 copy = type.method_5883(destination);
        if (copy == null) {
            return null;
        }
        method_5650(class_5529.field_27002);
        copy.method_5878(this);
        copy.method_5808(target.field_25879.field_1352, target.field_25879.field_1351, target.field_25879.field_1350,
                target.field_25881, target.field_25882);
        copy.method_18799(target.field_25880);
        destination.method_8649(copy);
        return copy;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uuid + " at " + x + "," + y + "," + z + "]";
    }
}
