// Stand-in for Minecraft's PlayerEntity (net.minecraft.entity.player.PlayerEntity): inventory, ender chest, open screen handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;

public class class_1657 extends class_1309 {
    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1730 enderChest = new class_1730();
    public final class_1723 field_7498;
    public class_1703 field_7512;
    protected class_1934 gameMode = class_1934.field_9215;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.field_7498 = new class_1723(inventory, this);
        this.field_7512 = field_7498;
    }

    public GameProfile method_7334() { return gameProfile; }
    public class_1661 method_31548() { return inventory; }
    public class_1730 method_7274() { return enderChest; }
    public boolean method_7337() { return gameMode == class_1934.field_9220; }
    @Override
    public boolean method_7325() { return gameMode == class_1934.field_9219; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(gameProfile.getName()); }

    public void method_7353(class_2561 message, boolean overlay) { }
    public void method_17354(int syncId, class_1916 offers, int levelProgress, int experience, boolean leveled, boolean refreshable) { }
    /** openHandledScreen: the client-side player opens nothing. */
    public OptionalInt method_17355(class_3908 factory) { return OptionalInt.empty(); }
    /** closeHandledScreen */
    public void method_7346() {
        field_7512.method_7595(this);
        field_7512 = field_7498;
    }

    /** dropItem: an item entity at the player's position. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || world == null) {
            return null;
        }
        // Spawned with no velocity here; the game throws the dropped item forward with a little
        // random spread.
        class_1542 item = new class_1542(world, method_23317(), method_23318() + 1.3, method_23321(), stack);
        item.method_6982(40);
        if (retainOwnership) {
            item.method_48349(method_5667());
        }
        world.method_8649(item);
        return item;
    }

    /** interact: the entity's own interaction with this player. */
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        if (method_7325()) {
            return class_1269.field_5811;
        }
        // The game also tries the held item on the entity when this passes; here it does not.
        return entity.method_5688(this, hand);
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot.method_5925()) {
            case field_6177 -> slot == class_1304.field_6173 ? inventory.method_7391() : inventory.field_7544.get(0);
            case field_6178 -> inventory.field_7548.get(slot.method_5927());
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot.method_5925()) {
            case field_6177 -> {
                if (slot == class_1304.field_6173) inventory.field_7547.set(inventory.field_7545, stack);
                else inventory.field_7544.set(0, stack);
            }
            case field_6178 -> inventory.field_7548.set(slot.method_5927(), stack);
        }
    }

    @Override
    public Iterable<class_1799> method_5661() { return inventory.field_7548; }

    /** A dead player stays until respawned. */
    @Override
    protected void method_6108() { deathTime++; }

    /** Touching item entities picks them up, as in the game's player movement tick. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (world != null && !world.field_9236 && method_5805()) {
            for (class_1297 entity : world.method_27909()) {
                // Pickup here reaches a squared distance of 2.25, not the game's box grown around
                // the player.
                if (entity != this && !entity.method_31481() && entity.method_5858(this) <= 2.25) {
                    entity.method_5694(this);
                }
            }
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Only inventory, selected slot and ender chest are saved; the game also saves experience,
        // score and abilities.
        nbt.method_10566("Inventory", inventory.method_7384(new class_2499()));
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
        nbt.method_10566("EnderItems", enderChest.method_7660());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        inventory.method_7397(nbt.method_10554("Inventory", 10));
        inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        enderChest.method_7659(nbt.method_10554("EnderItems", 10));
    }
}
