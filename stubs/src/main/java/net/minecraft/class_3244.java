// Stand-in for Minecraft's ServerPlayNetworkHandler (net.minecraft.server.network.ServerPlayNetworkHandler): the player's connection.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }

    /** sendPacket: recorded on the player. */
    public void sendPacket(Object packet) {
        field_14140.sentPackets.add(packet);
    }

    /** onCreativeInventoryAction: a creative player puts a stack into an inventory slot (1..45 of the player screen). */
    public void method_12070(class_2873 packet) {
        if (!field_14140.method_7337()) {
            return;
        }
        int slot = packet.method_12480();
        class_1799 stack = packet.method_12479();
        // Any stack is accepted as sent; Minecraft refuses a stack above its max count.
        if (slot >= 1 && slot < 46) {
            field_14140.field_7498.method_7611(slot).method_48931(stack);
            field_14140.field_7498.method_7623();
        } else if (slot < 0 && !stack.method_7960()) {
            field_14140.method_7328(stack, true);
        }
    }

    /** onPlayerInteractEntity: UseEntityCallback first, then the entity's own interaction. */
    public class_1269 interactEntity(class_1297 entity, class_1268 hand) {
        class_3218 world = field_14140.method_51469();
        if (entity == null || entity.method_37908() != world || field_14140.method_5858(entity) > 36.0) {
            return class_1269.field_5811;
        }
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(field_14140, world, hand, entity, null);
        if (result != class_1269.field_5811) {
            return result;
        }
        return field_14140.method_7287(entity, hand);
    }

    /** onPlayerInteractItem: UseItemCallback decides; nothing else uses items here. */
    public class_1269 useItem(class_1268 hand) {
        return UseItemCallback.EVENT.invoker().interact(field_14140, field_14140.method_51469(), hand).method_5467();
    }

    /** onPlayerInteractBlock: UseBlockCallback first, then the block's onUse. */
    public class_1269 useOnBlock(class_1268 hand, class_3965 hit) {
        class_3218 world = field_14140.method_51469();
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(field_14140, world, hand, hit);
        if (result != class_1269.field_5811) {
            return result;
        }
        class_2680 state = world.method_8320(hit.method_17777());
        return state.method_26204().method_9534(state, world, hit.method_17777(), field_14140, hand, hit);
    }

    /** onClickSlot: a click in the open screen handler. */
    public void clickSlot(int syncId, int slot, int button, class_1713 action) {
        class_1703 handler = field_14140.field_7512;
        if (handler.field_7763 == syncId) {
            handler.method_7593(slot, button, action, field_14140);
            handler.method_7623();
        }
    }
}
