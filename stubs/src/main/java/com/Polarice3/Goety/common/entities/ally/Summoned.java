// Stand-in for Goety's Summoned (com.Polarice3.Goety.common.entities.ally.Summoned): a servant mob bound to an owner, following by default.
package com.Polarice3.Goety.common.entities.ally;

import com.Polarice3.Goety.api.entities.ally.IServant;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

public class Summoned extends class_1308 implements IServant {
    private class_1309 trueOwner;
    private UUID ownerId;
    private boolean hostile;
    private boolean natural = true;
    private boolean hasLifespan;
    private boolean following = true;

    public Summoned(class_1299<? extends Summoned> type, class_1937 world) { super(type, world); }

    @Override
    public class_1309 getTrueOwner() {
        if (trueOwner == null && ownerId != null && method_37908() instanceof class_3218 world) {
            class_1297 owner = world.method_14190(ownerId);
            if (owner instanceof class_1309 living) trueOwner = living;
        }
        return trueOwner;
    }

    @Override
    public void setTrueOwner(class_1309 owner) {
        trueOwner = owner;
        ownerId = owner == null ? null : owner.method_5667();
    }

    @Override public UUID getOwnerId() { return ownerId; }
    @Override public void setOwnerId(UUID ownerId) { this.ownerId = ownerId; }
    @Override public void setHostile(boolean hostile) { this.hostile = hostile; }
    public boolean isHostile() { return hostile; }
    @Override public void setNatural(boolean natural) { this.natural = natural; }
    @Override public void setHasLifespan(boolean hasLifespan) { this.hasLifespan = hasLifespan; }
    public boolean hasLifespan() { return hasLifespan; }
    @Override public boolean isFollowing() { return following; }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (ownerId != null) nbt.method_25927("Owner", ownerId);
        nbt.method_10556("Hostile", hostile);
        nbt.method_10556("Natural", natural);
        nbt.method_10556("Lifespan", hasLifespan);
        nbt.method_10556("Following", following);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        ownerId = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
        hostile = nbt.method_10577("Hostile");
        natural = nbt.method_10577("Natural");
        hasLifespan = nbt.method_10577("Lifespan");
        following = !nbt.method_10545("Following") || nbt.method_10577("Following");
    }
}
