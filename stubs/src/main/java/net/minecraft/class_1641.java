// Stand-in for Minecraft's ZombieVillagerEntity (net.minecraft.entity.mob.ZombieVillagerEntity): keeps the villager's data and can be cured.
package net.minecraft;

import java.util.UUID;

public class class_1641 extends class_1308 implements class_3851 {
    private class_3850 villagerData = new class_3850(class_3852.field_17051, 1);
    private class_2487 offerData;
    private int xp;
    private int conversionTimer = -1;
    private UUID converter;

    public class_1641(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** The game's infection of a villager killed by a zombie (ZombieEntity.onKilledOther). */
    public static class_1641 fromVillager(class_1646 villager) {
        // No difficulty roll, gossip copy or initialize call happens here, all of which
        // Minecraft's infection performs.
        class_1641 zombie = villager.method_29243(class_1299.field_6054, false);
        if (zombie != null) {
            zombie.method_7195(villager.method_7231());
            zombie.method_7203(villager.method_8264().method_8268());
            zombie.method_19622(villager.method_19269());
        }
        return zombie;
    }

    @Override public class_3850 method_7231() { return villagerData; }
    @Override public void method_7195(class_3850 data) { villagerData = data; }
    /** setOfferData */
    public void method_7203(class_2487 offerData) { this.offerData = offerData; }
    /** setXp */
    public void method_19622(int xp) { this.xp = xp; }
    /** isConverting */
    public boolean method_7198() { return conversionTimer >= 0; }

    /** setConverting */
    public void method_7199(UUID uuid, int delay) {
        converter = uuid;
        conversionTimer = delay;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (world instanceof class_3218 serverWorld && method_5805() && method_7198() && --conversionTimer <= 0) {
            conversionTimer = -1;
            method_7197(serverWorld);
        }
    }

    /** finishConversion */
    private void method_7197(class_3218 world) {
        // The converter UUID goes unused; Minecraft's cure also copies gossip, gives the villager
        // nausea and credits the curing player with reputation and an advancement.
        class_1646 villager = method_29243(class_1299.field_6077, false);
        if (villager == null) {
            return;
        }
        villager.method_7195(villagerData);
        if (offerData != null) {
            villager.method_16917(new class_1916(offerData));
        }
        villager.method_19622(xp);
        villager.method_5943(world, world.method_8404(villager.method_24515()), class_3730.field_16468, null, null);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10566("VillagerData", villagerData.toNbt());
        if (offerData != null) {
            nbt.method_10566("Offers", offerData);
        }
        nbt.method_10569("ConversionTime", conversionTimer);
        if (converter != null) {
            nbt.method_25927("ConversionPlayer", converter);
        }
        nbt.method_10569("Xp", xp);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("VillagerData")) {
            villagerData = class_3850.fromNbt(nbt.method_10562("VillagerData"));
        }
        offerData = nbt.method_10545("Offers") ? nbt.method_10562("Offers") : null;
        conversionTimer = nbt.method_10545("ConversionTime") ? nbt.method_10550("ConversionTime") : -1;
        converter = nbt.method_25928("ConversionPlayer") ? nbt.method_25926("ConversionPlayer") : null;
        xp = nbt.method_10550("Xp");
    }
}
