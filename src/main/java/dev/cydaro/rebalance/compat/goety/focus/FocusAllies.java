package dev.cydaro.rebalance.compat.goety.focus;

import dev.cydaro.rebalance.enchantment.LoadedAllyTracker;
import dev.cydaro.rebalance.focus.AllyFollowResolver;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1309;

/**
 * Loaded allies selected by Cydaro focus spells.
 */
final class FocusAllies {
    private FocusAllies() {
    }

    /**
     * Returns only allies currently loaded; unloaded allies are not seen by the spells that use
     * this.
     */
    static List<class_1309> loaded(UUID ownerId) {
        return LoadedAllyTracker.ownedBy(ownerId);
    }

    /**
     * Whether the ally currently follows its owner and so takes part in
     * regrouping.
     */
    static boolean isFollowing(class_1309 ally) {
        // Allies that are not following are skipped by regrouping, both immediately and during
        // recovery.
        return AllyFollowResolver.isFollowing(ally);
    }
}
