/*
 * Names the features that config JSON can switch, and packs any set of them into a long bitmask.
 * Each constant's bit comes from its ordinal, so reordering or inserting constants changes the
 * meaning of stored masks, and the enum can hold at most 64 constants.
 */
package dev.cydaro.rebalance.config;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;

public enum FeatureFlag {
    ITEM_RECIPE_DISABLING("item_recipe_disabling"),
    BOOKSHELF_OVERRIDES("bookshelf_overrides"),
    WORLD_PROGRESSION("world_progression"),
    IMPROVED_MOBS_DIFFICULTY("improved_mobs_difficulty"),
    WEAPON_LEVELING_CAPS("weapon_leveling_caps"),
    ZENITH_ITEM_POLICY("zenith_item_policy"),
    ITEM_AFFIX_RESTRICTIONS("item_affix_restrictions"),
    GEM_RULES("gem_rules"),
    GOETY_GEM_RITUALS("goety_gem_rituals"),
    ENCHANTING_PROGRESSION("enchanting_progression"),
    LIBRARIAN_TRADES("librarian_trades"),
    ENTITY_AFFIXES("entity_affixes"),
    PET_AFFIXES("pet_affixes"),
    SOUL_CONTRACT("soul_contract"),
    SURVEYORS_MONOCLE("surveyors_monocle"),
    BOSS_AFFIXES("boss_affixes"),
    ZENITH_STACK_LEGALITY("zenith_stack_legality"),
    CUSTOM_ENCHANTMENTS("custom_enchantments"),
    GOETY_FOCUSES("goety_focuses");

    private final String jsonName;

    FeatureFlag(String jsonName) {
        this.jsonName = jsonName;
    }

    public String jsonName() {
        return jsonName;
    }

    /**
     * The first constant gets bit 1, and GOETY_FOCUSES, the nineteenth, gets 1L << 18.
     */
    public long mask() {
        return 1L << ordinal();
    }

    /**
     * Matching ignores case, so "GEM_RULES" resolves to GEM_RULES. Unknown names give an empty
     * result rather than an exception.
     */
    public static Optional<FeatureFlag> fromJsonName(String name) {
        String normalized = name.toLowerCase(Locale.ROOT);
        for (FeatureFlag value : values()) {
            if (value.jsonName.equals(normalized)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    /**
     * An empty input gives 0, and repeated features set the same bit only once.
     */
    public static long toMask(Iterable<FeatureFlag> features) {
        long mask = 0;
        for (FeatureFlag feature : features) {
            mask |= feature.mask();
        }
        return mask;
    }

    /**
     * The known bits are collected while scanning, so any bit at or above 1L << 19 causes a throw
     * rather than being ignored. The mask is printed unsigned so that a set top bit is not shown
     * as a negative number.
     */
    public static EnumSet<FeatureFlag> fromMask(long mask) {
        long knownMask = 0;
        EnumSet<FeatureFlag> features = EnumSet.noneOf(FeatureFlag.class);
        for (FeatureFlag feature : values()) {
            knownMask |= feature.mask();
            if ((mask & feature.mask()) != 0) {
                features.add(feature);
            }
        }
        if ((mask & ~knownMask) != 0) {
            throw new IllegalArgumentException("Feature mask contains unknown bits: " + Long.toUnsignedString(mask));
        }
        return features;
    }
}
