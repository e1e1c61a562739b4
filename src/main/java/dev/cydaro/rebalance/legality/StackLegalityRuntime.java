/*
 * Checks item stacks against item policies, gem quality caps and Zenith gear rules, and writes the
 * corrected stacks back into inventories, screen slots and cursors. initialize registers handlers
 * for server start and stop, which hold the running server, and for player joins and world-rank
 * changes. enforce handles one stack: item policy first, then gem normalization, then the Zenith
 * decision, and it reports a single outcome. Without a running server only the item-policy step
 * runs, because the world rank is read from the server. The process methods sweep every slot,
 * store changed stacks and mark the container dirty once.
 */
package dev.cydaro.rebalance.legality;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.gem.GemNbtNormalizer;
import dev.cydaro.rebalance.itempolicy.ItemPolicyRuntime;
import dev.cydaro.rebalance.progression.WorldRankManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class StackLegalityRuntime {
    /**
     * volatile, so a start or stop on one thread is visible to readers on others; each reader
     * copies it into a local so the null check and the later use see the same server.
     */
    private static volatile MinecraftServer activeServer;

    private StackLegalityRuntime() {
    }

    public static void initialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> activeServer = server);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // The field is cleared only when the stopping server is the one stored, so a stop
            // event for another instance leaves the field as it is.
            if (activeServer == server) {
                activeServer = null;
            }
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                processPlayer(handler.field_14140, AcquisitionPath.PLAYER_LOGIN));
        WorldRankManager.registerChangeListener((server, snapshot) ->
                server.method_3760().method_14571().forEach(player ->
                        processPlayer(player, AcquisitionPath.WORLD_RANK_CHANGE)));
    }

    public static StackLegalityResult enforce(class_1799 original, AcquisitionPath path) {
        // Null and empty stacks return straight away; a null is reported as field_8037, so the
        // result never holds null.
        if (original == null || original.method_7960()) {
            return new StackLegalityResult(original == null ? class_1799.field_8037 : original,
                    StackLegalityResult.Outcome.UNCHANGED);
        }

        var config = ServerConfigManager.active();
        // With all three features off, every stack passes untouched, even if item policies exist.
        if (!requiresEnforcement(config)) {
            return new StackLegalityResult(original, StackLegalityResult.Outcome.UNCHANGED);
        }

        class_1799 policyResult = path == AcquisitionPath.LOOT_GENERATION
                ? ItemPolicyRuntime.processGeneratedLoot(original)
                : ItemPolicyRuntime.processExisting(original);
        // A null or empty policy result means removal; the empty stack differs from the original,
        // so the sweeps write it into the slot.
        if (policyResult == null || policyResult.method_7960()) {
            return new StackLegalityResult(class_1799.field_8037,
                    StackLegalityResult.Outcome.REMOVED_BY_ITEM_POLICY);
        }
        // Compared by identity, so any different object counts as a replacement, even if its
        // contents are equal.
        StackLegalityResult.Outcome policyOutcome = policyResult == original
                ? StackLegalityResult.Outcome.UNCHANGED
                : StackLegalityResult.Outcome.REPLACED_BY_ITEM_POLICY;

        MinecraftServer server = activeServer;
        if (server == null) {
            return new StackLegalityResult(policyResult, policyOutcome);
        }

        // The rank level is the key passed to rankMaximumQualities().get, so the gem cap follows
        // the current world rank.
        int worldRank = WorldRankManager.snapshot(server).currentRank().level();
        boolean gemChanged = false;
        if (config.isEnabled(FeatureFlag.GEM_RULES)) {
            // Only the normalizer's changed flag is used; the stack passed on is still
            // policyResult.
            gemChanged = GemNbtNormalizer.normalize(
                    class_7923.field_41178.method_10221(policyResult.method_7909()),
                    policyResult.method_7969(),
                    config.gems().rankMaximumQualities().get(worldRank)).changed();
        }
        // With Zenith checks off, a gem downgrade takes precedence over the policy outcome: a
        // stack that was both replaced and downgraded reports DOWNGRADED_GEM_QUALITY.
        if (!config.isEnabled(FeatureFlag.ZENITH_STACK_LEGALITY)) {
            return new StackLegalityResult(policyResult,
                    gemChanged ? StackLegalityResult.Outcome.DOWNGRADED_GEM_QUALITY : policyOutcome);
        }

        ZenithStackPolicy.Decision decision = ZenithStackPolicy.evaluate(
                class_7923.field_41178.method_10221(policyResult.method_7909()),
                policyResult.method_7969(),
                worldRank,
                config.zenithLegality(),
                path);
        // NORMALIZED_ZENITH_GEAR is reported only if the normalizer actually removed keys;
        // otherwise the result falls back to the gem or policy outcome. The order of precedence is
        // therefore removal, Zenith, gem, then policy.
        if (decision.action() == ZenithStackPolicy.Action.NORMALIZE_ZENITH_GEAR
                && ZenithNbtNormalizer.normalizeGeneratedGear(policyResult.method_7969())) {
            return new StackLegalityResult(policyResult, StackLegalityResult.Outcome.NORMALIZED_ZENITH_GEAR);
        }
        return new StackLegalityResult(policyResult,
                gemChanged ? StackLegalityResult.Outcome.DOWNGRADED_GEM_QUALITY : policyOutcome);
    }

    /**
     * Generated loot needs intercepting only when enforce would do something, which is the same
     * three-flag test.
     */
    public static boolean shouldInterceptGeneratedLoot() {
        return requiresEnforcement(ServerConfigManager.active());
    }

    static boolean requiresEnforcement(ServerConfig config) {
        return config.isEnabled(FeatureFlag.ZENITH_ITEM_POLICY)
                || config.isEnabled(FeatureFlag.GEM_RULES)
                || config.isEnabled(FeatureFlag.ZENITH_STACK_LEGALITY);
    }

    public static boolean isOnServerThread() {
        MinecraftServer server = activeServer;
        return server != null && server.method_18854();
    }

    public static int currentWorldRankLevel() {
        MinecraftServer server = activeServer;
        // Without a running server the rank is reported as 0.
        return server == null ? 0 : WorldRankManager.snapshot(server).currentRank().level();
    }

    public static void revalidateConnectedPlayers(AcquisitionPath path) {
        MinecraftServer server = activeServer;
        if (server != null) {
            // The sweep is queued through server.execute rather than run on the caller's thread;
            // with no server, nothing is queued.
            server.execute(() -> server.method_3760().method_14571().forEach(player ->
                    processPlayer(player, path)));
        }
    }

    public static boolean processInventory(class_1263 inventory, AcquisitionPath path) {
        boolean changed = false;
        // A changed result holding the same object means that stack was edited directly (Zenith
        // tags stripped, for example), so only a different object needs method_5447.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 original = inventory.method_5438(slot);
            StackLegalityResult result = enforce(original, path);
            if (result.changed()) {
                if (result.stack() != original) {
                    inventory.method_5447(slot, result.stack());
                }
                changed = true;
            }
        }
        if (changed) {
            // Called once after the whole sweep, not once per changed slot.
            inventory.method_5431();
        }
        return changed;
    }

    public static boolean processScreenHandler(class_1703 handler, AcquisitionPath path) {
        boolean changed = false;
        for (class_1735 slot : handler.field_7761) {
            class_1799 original = slot.method_7677();
            StackLegalityResult result = enforce(original, path);
            if (!result.changed()) {
                continue;
            }
            // A different object goes through method_48931; an in-place change on the same object
            // is passed to method_7668 instead.
            if (result.stack() != original) {
                slot.method_48931(result.stack());
            } else {
                slot.method_7668();
            }
            changed = true;
        }

        // The stack held on the cursor is checked too, and a different result replaces it through
        // method_34254.
        class_1799 cursor = handler.method_34255();
        StackLegalityResult cursorResult = enforce(cursor, path);
        if (cursorResult.changed()) {
            if (cursorResult.stack() != cursor) {
                handler.method_34254(cursorResult.stack());
            }
            changed = true;
        }
        if (changed) {
            // Called once if any slot or the cursor changed.
            handler.method_7623();
        }
        return changed;
    }

    public static void processPlayer(class_3222 player, AcquisitionPath path) {
        // Sweeps method_31548, method_7274 and the open field_7512 handler in that order; |= still
        // runs each sweep and keeps changed true once any of them reports a change.
        boolean changed = processInventory(player.method_31548(), path);
        changed |= processInventory(player.method_7274(), path);
        changed |= processScreenHandler(player.field_7512, path);
        if (changed) {
            player.method_31548().method_5431();
        }
    }
}
