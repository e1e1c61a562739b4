/*
 * Decides from a stack's item id and tag whether Zenith gear is allowed at the current world rank
 * or must be normalized. Stacks without affix_data are OTHER and allowed. Gems, recognised by item
 * id or a top-level gem key, are always allowed. Gear with a rarity is allowed only when the rank
 * required for that rarity is at most the world rank; gear without one is normalized only when it
 * carries generated affixes or a name.
 */
package dev.cydaro.rebalance.legality;

import dev.cydaro.rebalance.config.ServerConfig;

import java.util.Objects;

import net.minecraft.class_2487;
import net.minecraft.class_2960;

public final class ZenithStackPolicy {
    public static final class_2960 ZENITH_GEM_ITEM = new class_2960("zenith", "gem");
    public static final String GEM_ID_KEY = "gem";

    private ZenithStackPolicy() {
    }

    public static Decision evaluate(class_2960 itemId, class_2487 root, int worldRank,
            ServerConfig.ZenithLegalitySettings settings, AcquisitionPath path) {
        // itemId, settings and path must be non-null; root may be null.
        Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(settings, "settings");
        Objects.requireNonNull(path, "path");
        if (root == null || !root.method_10573(ZenithNbtNormalizer.AFFIX_DATA_KEY, 10)) {
            return new Decision(StackKind.OTHER, Action.ALLOW, null, path);
        }
        // The gem test comes before the rarity test, so a gem whose rarity is above the world rank
        // is still allowed; its rarity is only recorded.
        if (ZENITH_GEM_ITEM.equals(itemId) || root.method_10545(GEM_ID_KEY)) {
            return new Decision(StackKind.GEM, Action.ALLOW, readRarity(root), path);
        }

        class_2487 affixData = root.method_10562(ZenithNbtNormalizer.AFFIX_DATA_KEY);
        String rarity = readRarity(root);
        // No usable rarity, meaning missing, of another type, or blank.
        if (rarity == null) {
            boolean hasGeneratedData = affixData.method_10545(ZenithNbtNormalizer.GENERATED_AFFIXES_KEY)
                    || affixData.method_10545(ZenithNbtNormalizer.GENERATED_NAME_KEY);
            return new Decision(StackKind.GEAR,
                    hasGeneratedData ? Action.NORMALIZE_ZENITH_GEAR : Action.ALLOW,
                    null,
                    path);
        }

        // A rarity rejected by method_12829 gets DISABLED_RANK_REQUIREMENT; otherwise the lookup
        // key is rarityId.toString(), not the raw text.
        class_2960 rarityId = class_2960.method_12829(rarity);
        int requiredRank = rarityId == null
                ? ServerConfig.ZenithLegalitySettings.DISABLED_RANK_REQUIREMENT
                : settings.requiredRank(rarityId.toString());
        // Example: a required rank of 3 at world rank 2 normalizes; at world rank 3 or above, the
        // stack is allowed.
        Action action = requiredRank > worldRank ? Action.NORMALIZE_ZENITH_GEAR : Action.ALLOW;
        return new Decision(StackKind.GEAR, action, rarity, path);
    }

    private static String readRarity(class_2487 root) {
        class_2487 affixData = root.method_10562(ZenithNbtNormalizer.AFFIX_DATA_KEY);
        if (!affixData.method_10573(ZenithNbtNormalizer.RARITY_KEY, 8)) {
            return null;
        }
        String rarity = affixData.method_10558(ZenithNbtNormalizer.RARITY_KEY);
        // Blank becomes null, so callers treat blank and missing rarity alike.
        return rarity.isBlank() ? null : rarity;
    }

    public enum StackKind {
        OTHER,
        GEAR,
        GEM
    }

    public enum Action {
        ALLOW,
        NORMALIZE_ZENITH_GEAR
    }

    /**
     * Carries the kind, the verdict, the raw rarity text (null when absent) and the path passed
     * in.
     */
    public record Decision(StackKind kind, Action action, String rarityId, AcquisitionPath path) {
    }
}
