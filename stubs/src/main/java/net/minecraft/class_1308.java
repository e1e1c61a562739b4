// Stand-in for Minecraft's MobEntity (net.minecraft.entity.mob.MobEntity): a target, persistence and saved equipment.
package net.minecraft;

public class class_1308 extends class_1309 {
    private class_1309 target;
    private boolean persistent;
    private final class_1413 visibilityCache = new class_1413(this);

    public class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_5980(class_1309 target) { this.target = target; }
    /** getTarget */
    public class_1309 method_5968() { return target; }
    public void method_5971() { persistent = true; }
    public class_1413 method_5985() { return visibilityCache; }

    /** initialize */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 entityNbt) {
        // Returns the data untouched, where Minecraft's initialize also rolls a follow-range bonus
        // and left-handedness.
        return entityData;
    }

    /** interactMob */
    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return method_5805() ? method_5992(player, hand) : class_1269.field_5811;
    }

    /** convertTo: the new mob takes this one's place, name and persistence. */
    public <T extends class_1308> T method_29243(class_1299<T> type, boolean keepEquipment) {
        if (method_31481()) {
            return null;
        }
        T mob = type.method_5883(world);
        if (mob == null) {
            return null;
        }
        // Only position, angles, custom name and its visibility, persistence and, if asked,
        // equipment carry over; Minecraft's convertTo also copies the baby, AI-disabled and
        // invulnerable flags.
        mob.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        mob.method_5665(method_5797());
        mob.method_5880(method_5807());
        if (persistent) {
            mob.method_5971();
        }
        if (keepEquipment) {
            for (class_1304 slot : class_1304.values()) {
                mob.method_5673(slot, method_6118(slot).method_7972());
            }
        }
        world.method_8649(mob);
        method_31472();
        return mob;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
        class_2499 armor = new class_2499();
        for (class_1304 slot : new class_1304[] {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169}) {
            armor.add(method_6118(slot).method_7953(new class_2487()));
        }
        nbt.method_10566("ArmorItems", armor);
        class_2499 hands = new class_2499();
        hands.add(method_6047().method_7953(new class_2487()));
        hands.add(method_6079().method_7953(new class_2487()));
        nbt.method_10566("HandItems", hands);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
        class_2499 armor = nbt.method_10554("ArmorItems", 10);
        class_1304[] armorSlots = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};
        for (int i = 0; i < armor.size() && i < 4; i++) {
            equipment[armorSlots[i].ordinal()] = class_1799.method_7915(armor.method_10602(i));
        }
        class_2499 hands = nbt.method_10554("HandItems", 10);
        for (int i = 0; i < hands.size() && i < 2; i++) {
            equipment[(i == 0 ? class_1304.field_6173 : class_1304.field_6171).ordinal()] = class_1799.method_7915(hands.method_10602(i));
        }
    }
}
