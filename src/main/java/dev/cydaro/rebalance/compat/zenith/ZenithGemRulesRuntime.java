/*
 * Enforces the configured gem quality cap for the current world rank in three places: rarity rolls
 * for generated items, whether a generated gem is dropped, and Zenith's can-socket event, where it
 * also refuses a gem whose type is already socketed. Each path checks the GEM_RULES flag on every
 * call and resolves the cap through configuredMaximumQuality, so changes to the active config or
 * rank take effect on the next call.
 */
package dev.cydaro.rebalance.compat.zenith;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;
import dev.cydaro.rebalance.gem.GemNbtNormalizer;
import dev.cydaro.rebalance.gem.GemSocketPolicy;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;
import dev.cydaro.rebalance.progression.WorldRank;
import dev.shadowsoffire.apotheosis.adventure.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.adventure.event.ItemSocketingEvent;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.List;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

public final class ZenithGemRulesRuntime {
    private static boolean initialized;

    private ZenithGemRulesRuntime() {}

    /**
     * The flag keeps repeated calls from registering the listener twice, and synchronized makes
     * the check and the set happen as one step.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        ItemSocketingEvent.CanSocket.CAN_SOCKET.register(ZenithGemRulesRuntime::canSocket);
        initialized = true;
    }

    /** Caps a generated rarity at the configured maximum quality for the current world rank. */
    public static LootRarity capGeneratedQuality(LootRarity original) {
        // Off the server thread or with rules off, the roll is returned untouched. Rarities are
        // compared by ordinal: with a cap at ordinal 2, an original at 4 becomes the cap and one
        // at 1 is kept; a cap id with no registered rarity leaves every roll as it is.
        if (!StackLegalityRuntime.isOnServerThread() || !enabled()) return original;
        LootRarity maximum = configuredMaximumQuality();
        return maximum == null || original.ordinal() <= maximum.ordinal() ? original : maximum;
    }

    /** Whether a generated gem's minimum rarity exceeds the configured maximum quality. */
    public static boolean shouldSuppressGeneratedGem(Gem gem) {
        if (!StackLegalityRuntime.isOnServerThread() || !enabled()) return false;
        LootRarity maximum = configuredMaximumQuality();
        // A gem is suppressed only when even its lowest possible rarity is above the cap.
        return maximum != null && gem.getMinRarity().ordinal() > maximum.ordinal();
    }

    private static TriState canSocket(ItemSocketingEvent.CanSocket event) {
        // DEFAULT leaves the decision to other handlers and Zenith's own rules; this listener
        // returns only FALSE or DEFAULT, so it can refuse a socketing but never force one.
        if (!enabled()) return TriState.DEFAULT;
        class_1799 incomingStack = event.getInputGem();
        DynamicHolder<Gem> incoming = GemItem.getGem(incomingStack);
        DynamicHolder<LootRarity> incomingRarity = AffixHelper.getRarity(incomingStack);
        if (!incoming.isBound() || !incomingRarity.isBound()) return TriState.DEFAULT;

        LootRarity maximum = configuredMaximumQuality();
        // Socketing is refused when either the incoming gem's rarity or the gem's minimum rarity
        // is above the cap.
        if (maximum != null
            && (incomingRarity.get().ordinal() > maximum.ordinal()
                || incoming.get().getMinRarity().ordinal() > maximum.ordinal())) {
            return TriState.FALSE;
        }
        class_2960 incomingId = incoming.getId();
        // The incoming gem type is compared against the types read from the target stack's tag,
        // and a match refuses the socketing.
        List<class_2960> existingIds = GemNbtNormalizer.socketedGemTypes(event.getInputStack().method_7969());
        return GemSocketPolicy.isDuplicate(existingIds, incomingId) ? TriState.FALSE : TriState.DEFAULT;
    }

    private static LootRarity configuredMaximumQuality() {
        // The rank comes from StackLegalityRuntime's current level; a configured id with no
        // registered rarity yields null, which every caller treats as no cap.
        WorldRank rank = WorldRank.fromLevel(StackLegalityRuntime.currentWorldRankLevel());
        String qualityId = ServerConfigManager.active().gems().maximumQualityFor(rank);
        return RarityRegistry.INSTANCE.getValue(new class_2960(qualityId));
    }

    private static boolean enabled() {
        return ServerConfigManager.active().isEnabled(FeatureFlag.GEM_RULES);
    }
}
