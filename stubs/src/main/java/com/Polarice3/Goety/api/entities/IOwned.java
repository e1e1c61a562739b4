// Stand-in for Goety's IOwned (com.Polarice3.Goety.api.entities.IOwned): an entity bound to an owner.
package com.Polarice3.Goety.api.entities;

import java.util.UUID;

import net.minecraft.class_1309;

public interface IOwned {
    class_1309 getTrueOwner();

    void setTrueOwner(class_1309 owner);

    UUID getOwnerId();

    void setOwnerId(UUID ownerId);

    void setHostile(boolean hostile);

    void setNatural(boolean natural);

    void setHasLifespan(boolean hasLifespan);
}
