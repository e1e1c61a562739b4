// Stand-in for Minecraft's ServerPlayerEntity (net.minecraft.server.network.ServerPlayerEntity): records what it is sent.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** Vanilla packets as recorded: a chat/overlay message, an opened or closed screen, a dimension change. */
    public record GameMessage(class_2561 message, boolean overlay) { }
    public record OpenScreen(int syncId, class_2561 title) { }
    public record CloseScreen(int syncId) { }
    public record PlayerRespawn(class_5321<class_1937> world) { }

    /** Trade offers sent to the player (SetTradeOffersS2CPacket). */
    public record TradeOffersPacket(int syncId, class_1916 offers, int levelProgress, int experience, boolean leveled, boolean refreshable) { }

    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    /** Every chat or overlay message this player was sent, in order. */
    public final List<class_2561> messages = new ArrayList<>();
    /** Overlay (action bar) messages, also listed in messages. */
    public final List<class_2561> overlayMessages = new ArrayList<>();
    /** Every packet this player was sent, in order. */
    public final List<Object> sentPackets = new ArrayList<>();
    private int screenHandlerSyncId;
    /** Operator permission level (0 = not an operator). */
    public int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    @Override
    public MinecraftServer method_5682() { return field_13995; }
    public class_3218 method_51469() { return (class_3218) world; }
    /** getCommandSource */
    public class_2168 method_5671() { return class_2168.of(this, permissionLevel); }

    /** changeGameMode */
    public boolean method_7336(class_1934 mode) {
        if (gameMode == mode) return false;
        // Only the field changes; the game also updates the player's abilities and tells clients
        // of the new mode.
        gameMode = mode;
        return true;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        if (overlay) {
            overlayMessages.add(message);
        }
        sentPackets.add(new GameMessage(message, overlay));
    }

    @Override
    public void method_17354(int syncId, class_1916 offers, int levelProgress, int experience, boolean leveled, boolean refreshable) {
        sentPackets.add(new TradeOffersPacket(syncId, offers.method_8270(), levelProgress, experience, leveled, refreshable));
    }

    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != field_7498) {
            method_7346();
        }
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.method_7647(screenHandlerSyncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        sentPackets.add(new OpenScreen(screenHandlerSyncId, factory.method_5476()));
        field_7512 = handler;
        return OptionalInt.of(screenHandlerSyncId);
    }

    @Override
    public void method_7346() {
        sentPackets.add(new CloseScreen(field_7512.field_7763));
        super.method_7346();
    }

    /** moveToWorld: the same player leaves one world and enters the other. */
    @Override
    public class_1297 method_5731(class_3218 destination) {
        class_3218 origin = method_51469();
        if (origin == destination || method_31481()) {
            return this;
        }
        class_5454 target = method_30329(destination);
        origin.removePlayer(this, class_5529.field_27002);
        method_36209();
        method_51502(destination);
        method_5808(target.field_25879.field_1352, target.field_25879.field_1351, target.field_25879.field_1350,
                target.field_25881, target.field_25882);
        destination.addPlayer(this);
        sentPackets.add(new PlayerRespawn(destination.method_27983()));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, destination);
        return this;
    }

    /** copyFrom: what a respawned player keeps from the old one. */
    public void method_14203(class_3222 oldPlayer, boolean alive) {
        // Inventory is kept only for a living copy; the game also keeps it after death when the
        // keepInventory rule is on or the old player is a spectator.
        if (alive) {
            class_2499 items = oldPlayer.method_31548().method_7384(new class_2499());
            method_31548().method_7397(items);
        }
        method_7274().method_7659(oldPlayer.method_7274().method_7660());
        gameMode = oldPlayer.gameMode;
        if (alive) {
            method_6033(oldPlayer.method_6032());
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("playerGameType", gameMode.ordinal());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("playerGameType")) {
            // An out-of-range number wraps around here (4 gives the first mode), while the game's
            // GameMode lookup falls back to survival.
            gameMode = class_1934.values()[Math.floorMod(nbt.method_10550("playerGameType"), class_1934.values().length)];
        }
    }
}
