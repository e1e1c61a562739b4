/*
 * Static helpers that check whether an entity implements Goety's IOwned or IServant and, if so,
 * read or change its ownership and following state.
 */
package dev.cydaro.rebalance.compat.goety;

import com.Polarice3.Goety.api.entities.IOwned;
import com.Polarice3.Goety.api.entities.ally.IServant;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

/** Façade over Goety's IOwned and IServant APIs. */
public final class GoetyServantBridge {
    private GoetyServantBridge() {}

    /**
     * Binds owned entities to the player by object and by UUID, and makes them non-hostile, not
     * natural and free of a lifespan; other entities are left unchanged and false is returned.
     */
    public static boolean makePermanentServant(class_1297 entity, class_3222 owner) {
        if (entity instanceof IOwned owned) {
            owned.setTrueOwner(owner);
            owned.setOwnerId(owner.method_5667());
            owned.setHostile(false);
            owned.setNatural(false);
            owned.setHasLifespan(false);
            return true;
        }
        return false;
    }

    public static Optional<UUID> ownerId(class_1297 entity) {
        // An owned entity without an owner id gives empty, the same as an entity that is not
        // owned.
        return entity instanceof IOwned owned ? Optional.ofNullable(owned.getOwnerId()) : Optional.empty();
    }

    public static boolean isOwnedEntity(class_1297 entity) { return entity instanceof IOwned; }

    public static boolean isFollowing(class_1297 entity) {
        // Entities that are not servants count as following, so only a servant can report
        // otherwise.
        return !(entity instanceof IServant servant) || servant.isFollowing();
    }
}
