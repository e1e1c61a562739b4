// Stand-in for Minecraft's TameableEntity (net.minecraft.entity.passive.TameableEntity): an owner and a sitting flag.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1308 implements class_6025 {
    private UUID ownerUuid;
    private boolean sitting;

    public class_1321(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override public UUID method_6139() { return ownerUuid; }
    /** setOwner */
    public void method_6170(class_1657 player) { ownerUuid = player.method_5667(); }
    public boolean method_24345() { return sitting; }

    /** getOwner: the owner when it is a player on this server. */
    @Override
    public class_1297 method_24921() {
        // The owner is looked up across the whole server's player list, whereas Minecraft searches
        // only the entity's own world.
        return ownerUuid == null || method_5682() == null ? null : method_5682().method_3760().method_14602(ownerUuid);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (ownerUuid != null) {
            nbt.method_25927("Owner", ownerUuid);
        }
        nbt.method_10556("Sitting", sitting);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        ownerUuid = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
        sitting = nbt.method_10577("Sitting");
    }
}
