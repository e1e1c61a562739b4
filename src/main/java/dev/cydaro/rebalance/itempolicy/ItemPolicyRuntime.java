package dev.cydaro.rebalance.itempolicy;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Applies the active item policies: to stacks the server sees, to generated Zenith rarities, to
 * item use and block placement, and on the client to the creative and REI catalogs.
 *
 * <p>For a stack, the highest-priority enabled policy that matches it decides; a policy whose
 * required feature is off is skipped, and so is one with no positive selector, which cannot carry
 * item actions (only recipe directives).</p>
 */
public final class ItemPolicyRuntime {
    /**
     * The snapshot accepted by the last server data-pack reload. Volatile: reloads publish it off
     * the thread that reads it.
     */
    private static volatile ItemPolicySnapshot serverSnapshot = ItemPolicySnapshot.empty();
    /** What the connected server sent, or null while disconnected. */
    private static volatile ClientState clientState;
    /** Policies whose bad replacement was already reported since the last reload. */
    private static final Set<class_2960> REPORTED_REPLACEMENTS = ConcurrentHashMap.newKeySet();
    /**
     * Only read and written under the class lock in initialize.
     */
    private static boolean initialized;

    private ItemPolicyRuntime() {
    }

    /** Registers the use and placement hooks once. */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        UseItemCallback.EVENT.register(ItemPolicyRuntime::onUseItem);
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> onUseBlock(player, world, hand));
    }

    public static ItemPolicySnapshot serverSnapshot() {
        return serverSnapshot;
    }

    static void installServerSnapshot(ItemPolicySnapshot snapshot) {
        serverSnapshot = snapshot;
        // Cleared so that a bad replacement in the new snapshot is reported once again.
        REPORTED_REPLACEMENTS.clear();
    }

    /**
     * Returns the same stack when nothing applies, EMPTY when the policy deletes it, and a new
     * stack when it is replaced.
     */
    public static class_1799 processExisting(class_1799 stack) {
        final ItemPolicyDefinition policy = serverPolicyFor(stack);
        if (policy == null) {
            return stack;
        }
        // KEEP_INERT keeps the stack here; the use and placement hooks are what make it inert.
        return switch (policy.actions().existingItem()) {
            case KEEP, KEEP_INERT -> stack;
            case DELETE -> class_1799.field_8037;
            case REPLACE -> replacement(policy, stack);
        };
    }

    /** Like {@link #processExisting}, but follows the policy's loot action. */
    public static class_1799 processGeneratedLoot(class_1799 stack) {
        final ItemPolicyDefinition policy = serverPolicyFor(stack);
        if (policy == null) {
            return stack;
        }
        return switch (policy.actions().loot()) {
            case ALLOW -> stack;
            case BLOCK -> class_1799.field_8037;
            case REPLACE -> replacement(policy, stack);
        };
    }

    /**
     * The rarity a generated Zenith item should use instead of {@code rarity}, from the first
     * policy that selects only by rarity and names a replacement.
     */
    public static Optional<class_2960> generatedRarityReplacement(class_2960 rarity) {
        final ServerConfig config = ServerConfigManager.active();
        if (!config.isEnabled(FeatureFlag.ZENITH_ITEM_POLICY)) {
            return Optional.empty();
        }
        // Unlike firstMatch, this loop does not apply the positive-selector check.
        for (final ItemPolicyDefinition policy : serverSnapshot.orderedPolicies()) {
            if (featureSatisfied(policy, config::isEnabled)
                    && policy.actions().generatedRarityReplacement().isPresent()
                    && policy.matcher().matchesGeneratedRarityOnly(rarity)) {
                return policy.actions().generatedRarityReplacement();
            }
        }
        return Optional.empty();
    }

    /**
     * Installs the policies the server sent; {@code policyEnabled} is the server's
     * zenith_item_policy toggle and {@code features} its enabled features.
     */
    public static void installClientSnapshot(ItemPolicySnapshot snapshot, boolean policyEnabled,
                                             Set<FeatureFlag> features) {
        // One volatile write publishes snapshot, toggle and features together, so a reader never
        // sees a mix of two installs.
        clientState = new ClientState(snapshot, policyEnabled,
                features.isEmpty() ? EnumSet.noneOf(FeatureFlag.class) : EnumSet.copyOf(features));
    }

    public static void clearClientSnapshot() {
        clientState = null;
    }

    public static boolean shouldHideCreativeClient(class_1799 stack) {
        final ItemPolicyDefinition policy = clientPolicyFor(stack);
        return policy != null && policy.actions().hideCreative();
    }

    public static boolean shouldHideReiClient(class_1799 stack) {
        final ItemPolicyDefinition policy = clientPolicyFor(stack);
        return policy != null && policy.actions().hideRei();
    }

    private static class_1271<class_1799> onUseItem(class_1657 player, class_1937 world, class_1268 hand) {
        final class_1799 stack = player.method_5998(hand);
        // On the client this hook never blocks; only the server checks policies.
        if (!world.field_9236 && blocksUse(serverPolicyFor(stack))) {
            return class_1271.method_22431(stack);
        }
        return class_1271.method_22430(stack);
    }

    private static class_1269 onUseBlock(class_1657 player, class_1937 world, class_1268 hand) {
        if (world.field_9236) {
            return class_1269.field_5811;
        }
        final class_1799 stack = player.method_5998(hand);
        final ItemPolicyDefinition policy = serverPolicyFor(stack);
        if (policy == null) {
            return class_1269.field_5811;
        }
        // Placing a block item counts as placement; using any other item on a block counts as use.
        final boolean blocked = stack.method_7909() instanceof class_1747
                ? policy.actions().blockPlacement() || policy.actions().isInert()
                : blocksUse(policy);
        return blocked ? class_1269.field_5814 : class_1269.field_5811;
    }

    private static boolean blocksUse(ItemPolicyDefinition policy) {
        // An inert item is kept but does nothing.
        return policy != null && (policy.actions().blockUse() || policy.actions().isInert());
    }

    private static ItemPolicyDefinition serverPolicyFor(class_1799 stack) {
        final ServerConfig config = ServerConfigManager.active();
        if (stack == null || stack.method_7960() || !config.isEnabled(FeatureFlag.ZENITH_ITEM_POLICY)) {
            return null;
        }
        return firstMatch(serverSnapshot, config::isEnabled, stack);
    }

    private static ItemPolicyDefinition clientPolicyFor(class_1799 stack) {
        // The volatile field is read once, so every check below uses the same server state.
        final ClientState state = clientState;
        if (state == null || !state.policyEnabled() || stack == null || stack.method_7960()) {
            return null;
        }
        return firstMatch(state.snapshot(), state.features()::contains, stack);
    }

    private static ItemPolicyDefinition firstMatch(ItemPolicySnapshot snapshot,
                                                   Predicate<FeatureFlag> featureEnabled,
                                                   class_1799 stack) {
        // orderedPolicies holds enabled policies only, highest priority first.
        for (final ItemPolicyDefinition policy : snapshot.orderedPolicies()) {
            if (featureSatisfied(policy, featureEnabled) && policy.matcher().hasPositiveSelector()
                    && policy.matcher().matches(stack)) {
                return policy;
            }
        }
        return null;
    }

    private static boolean featureSatisfied(ItemPolicyDefinition policy, Predicate<FeatureFlag> featureEnabled) {
        // A policy that names no feature is always satisfied.
        return policy.requiredFeature().map(featureEnabled::test).orElse(true);
    }

    /**
     * The replacement keeps the original count. A replacement id that is not registered keeps the
     * original stack, so a bad policy never destroys items.
     */
    private static class_1799 replacement(ItemPolicyDefinition policy, class_1799 original) {
        final class_2960 replacementId = policy.actions().replacementItem().orElse(null);
        if (replacementId == null || !class_7923.field_41178.method_10250(replacementId)) {
            // add returns false after the first report, so the error is logged once per policy
            // until the next snapshot is installed.
            if (REPORTED_REPLACEMENTS.add(policy.id())) {
                CydaroZenithRebalance.LOGGER.error("Item policy {} names unknown replacement item {}; keeping the original.",
                        policy.id(), replacementId);
            }
            return original;
        }
        final class_1792 item = class_7923.field_41178.method_10223(replacementId);
        // Only the item and the count carry over; nothing else from the original stack is copied.
        final class_1799 replaced = new class_1799(item);
        replaced.method_7939(original.method_7947());
        return replaced;
    }

    private record ClientState(ItemPolicySnapshot snapshot, boolean policyEnabled, Set<FeatureFlag> features) {
    }
}
