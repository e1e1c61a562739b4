/*
 * Finds the UUID of a living entity's owner by trying three sources in order and returning the
 * first hit. It tries the stored owner UUID of class_6025, then the owner entity of class_8046,
 * then the Goety bridge, which it asks only when a mod with id "goety" is loaded. isOwnedBy
 * compares that result with a given UUID.
 */
package dev.cydaro.rebalance.soulcontract;

import dev.cydaro.rebalance.compat.goety.GoetyServantBridge;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_6025;
import net.minecraft.class_8046;

/** Resolves ownership from the two vanilla ownership abstractions and then from Goety when it is loaded. */
public final class PetOwnershipResolver {
    private PetOwnershipResolver() {
    }

    public static Optional<UUID> ownerUuid(final class_1309 entity) {
        if (entity instanceof class_6025 tamable) {
            // A null UUID falls through to the next source instead of ending the search.
            final UUID owner = tamable.method_6139();
            if (owner != null) {
                return Optional.of(owner);
            }
        }
        if (entity instanceof class_8046 ownable) {
            final class_1297 owner = ownable.method_24921();
            if (owner != null) {
                // The owner is held as an entity here, so its UUID is read from it.
                return Optional.of(owner.method_5667());
            }
        }
        if (FabricLoader.getInstance().isModLoaded("goety")) {
            return GoetyServantBridge.ownerId(entity);
        }
        return Optional.empty();
    }

    public static boolean isOwnedBy(final class_1309 entity, final UUID owner) {
        // An entity with no resolvable owner is never owned by anyone, so the result is false.
        return ownerUuid(entity).filter(owner::equals).isPresent();
    }
}
