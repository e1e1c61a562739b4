/*
 * Strips the generated rarity, affixes and name from a tag's affix_data compound, and drops
 * affix_data itself when nothing else remains; the return value tells whether anything was
 * removed.
 */
package dev.cydaro.rebalance.legality;

import net.minecraft.class_2487;

public final class ZenithNbtNormalizer {
    public static final String AFFIX_DATA_KEY = "affix_data";
    public static final String RARITY_KEY = "rarity";
    public static final String GENERATED_AFFIXES_KEY = "affixes";
    public static final String GENERATED_NAME_KEY = "name";

    private ZenithNbtNormalizer() {
    }

    public static boolean normalizeGeneratedGear(class_2487 root) {
        // A null root, or no affix_data of type 10, returns false and leaves the tag untouched.
        if (root == null || !root.method_10573(AFFIX_DATA_KEY, 10)) {
            return false;
        }

        class_2487 affixData = root.method_10562(AFFIX_DATA_KEY);
        // Checked first, so an affix_data holding none of the three keys is reported unchanged.
        boolean changed = affixData.method_10545(RARITY_KEY)
                || affixData.method_10545(GENERATED_AFFIXES_KEY)
                || affixData.method_10545(GENERATED_NAME_KEY);
        if (!changed) {
            return false;
        }

        affixData.method_10551(RARITY_KEY);
        affixData.method_10551(GENERATED_AFFIXES_KEY);
        affixData.method_10551(GENERATED_NAME_KEY);
        // Other keys survive: {rarity, affixes} drops affix_data entirely, while {rarity, x}
        // leaves {x} in place.
        if (affixData.method_33133()) {
            root.method_10551(AFFIX_DATA_KEY);
        }
        return true;
    }
}
