/*
 * Holds the whole server-side configuration as a tree of records, each nested settings record
 * checking its own ranges in its compact constructor and throwing IllegalArgumentException on the
 * first bad value. Building a ServerConfig therefore either yields a fully checked value or fails,
 * with no partly valid state in between. Collections are copied into unmodifiable forms on
 * construction, so later changes to the caller's lists, sets or maps do not reach the config.
 * Per-rank lists are indexed by WorldRank.level(), must hold five entries and must never decrease.
 * defaults() assembles a complete configuration from each nested record's own defaults().
 */
package dev.cydaro.rebalance.config;

import dev.cydaro.rebalance.progression.WorldRank;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

public record ServerConfig(
        int schemaVersion,
        Set<FeatureFlag> enabledFeatures,
        Diagnostics diagnostics,
        Announcements announcements,
        ImprovedMobsSettings improvedMobs,
        WeaponLevelingSettings weaponLeveling,
        ZenithLegalitySettings zenithLegality,
        GemSettings gems,
        LibrarianTradeSettings librarianTrades,
        SoulContractSettings soulContract,
        SurveyorsMonocleSettings surveyorsMonocle,
        CustomEnchantmentSettings customEnchantments,
        GoetyFocusSettings goetyFocuses
) {
    /**
     * Written into every configuration built by defaults(); ServerConfigManager reports this
     * number after a loaded file has been migrated.
     */
    public static final int CURRENT_SCHEMA_VERSION = 12;

    /**
     * Set.copyOf returns an unmodifiable set and rejects null elements, so isEnabled and
     * featureMask read a fixed feature set whatever the caller later does with the set it passed
     * in.
     */
    public ServerConfig {
        enabledFeatures = Set.copyOf(enabledFeatures);
    }

    public boolean isEnabled(FeatureFlag feature) {
        // Plain membership test: a flag missing from the set reads as disabled.
        return enabledFeatures.contains(feature);
    }

    public long featureMask() {
        return FeatureFlag.toMask(enabledFeatures);
    }

    /**
     * Five feature flags start enabled, and any FeatureFlag not named here starts disabled. Reload
     * logging is on, client sync logging is off, and both rank announcements are on.
     */
    public static ServerConfig defaults() {
        return new ServerConfig(CURRENT_SCHEMA_VERSION,
                EnumSet.of(FeatureFlag.LIBRARIAN_TRADES, FeatureFlag.SOUL_CONTRACT,
                        FeatureFlag.SURVEYORS_MONOCLE, FeatureFlag.CUSTOM_ENCHANTMENTS,
                        FeatureFlag.GOETY_FOCUSES),
                new Diagnostics(true, false),
                new Announcements(true, true),
                ImprovedMobsSettings.defaults(),
                WeaponLevelingSettings.defaults(),
                ZenithLegalitySettings.defaults(),
                GemSettings.defaults(),
                LibrarianTradeSettings.defaults(),
                SoulContractSettings.defaults(),
                SurveyorsMonocleSettings.defaults(),
                CustomEnchantmentSettings.defaults(),
                GoetyFocusSettings.defaults());
    }

    public record Diagnostics(boolean logSuccessfulReloads, boolean logClientSyncs) {}

    public record Announcements(boolean rankAdvancement, boolean rankReset) {}

    /**
     * Holds one mob difficulty per world rank, index 0 for Rank 0 up to index 4 for Rank 4.
     */
    public record ImprovedMobsSettings(List<Float> rankDifficulties) {
        public static final int REQUIRED_RANK_VALUES = 5;
        public static final float MAXIMUM_DIFFICULTY = 1_000_000.0F;

        public ImprovedMobsSettings {
            rankDifficulties = List.copyOf(rankDifficulties);
            if (rankDifficulties.size() != REQUIRED_RANK_VALUES) {
                throw new IllegalArgumentException(
                        "Improved Mobs rank_difficulties must contain exactly "
                                + REQUIRED_RANK_VALUES + " values.");
            }
            // Starting at -1 lets Rank 0 take 0.0, the lowest allowed value. Each later entry may
            // equal the one before but not drop below it, so 0, 10, 10, 50, 100 passes while 0,
            // 10, 5, 50, 100 fails at Rank 2.
            float previous = -1.0F;
            for (int rank = 0; rank < rankDifficulties.size(); rank++) {
                Float difficulty = rankDifficulties.get(rank);
                // Float.isFinite rules out NaN, which would pass both range comparisons because
                // any comparison with NaN is false.
                if (difficulty == null || !Float.isFinite(difficulty)
                        || difficulty < 0.0F || difficulty > MAXIMUM_DIFFICULTY) {
                    throw new IllegalArgumentException(
                            "Improved Mobs difficulty for Rank " + rank + " must be finite and between 0 and "
                                    + MAXIMUM_DIFFICULTY + '.');
                }
                if (difficulty < previous) {
                    throw new IllegalArgumentException(
                            "Improved Mobs rank_difficulties must not decrease as world rank increases.");
                }
                previous = difficulty;
            }
        }

        /**
         * Indexes the list by rank.level(); a level outside 0 to 4 would make List.get throw
         * IndexOutOfBoundsException.
         */
        public float difficultyFor(WorldRank rank) {
            return rankDifficulties.get(rank.level());
        }

        public static ImprovedMobsSettings defaults() {
            return new ImprovedMobsSettings(List.of(0.0F, 10.0F, 30.0F, 50.0F, 100.0F));
        }
    }

    /**
     * Holds the weapon level cap for each world rank, checked like the difficulty list but as
     * integers from 1 to 1000.
     */
    public record WeaponLevelingSettings(List<Integer> rankLevelCaps) {
        public static final int REQUIRED_RANK_VALUES = 5;
        public static final int MAXIMUM_LEVEL_CAP = 1000;

        public WeaponLevelingSettings {
            rankLevelCaps = List.copyOf(rankLevelCaps);
            if (rankLevelCaps.size() != REQUIRED_RANK_VALUES) {
                throw new IllegalArgumentException(
                        "Weapon Leveling rank_level_caps must contain exactly " + REQUIRED_RANK_VALUES + " values.");
            }
            // Zero is below every legal cap, so the ordering test never rejects Rank 0 and only
            // the range check applies to it. With the defaults 100, 200, 300, 400, 500, each step
            // rises by 100.
            int previous = 0;
            for (int rank = 0; rank < rankLevelCaps.size(); rank++) {
                Integer cap = rankLevelCaps.get(rank);
                if (cap == null || cap < 1 || cap > MAXIMUM_LEVEL_CAP) {
                    throw new IllegalArgumentException(
                            "Weapon Leveling cap for Rank " + rank + " must be between 1 and "
                                    + MAXIMUM_LEVEL_CAP + '.');
                }
                if (cap < previous) {
                    throw new IllegalArgumentException(
                            "Weapon Leveling rank_level_caps must not decrease as world rank increases.");
                }
                previous = cap;
            }
        }

        /**
         * Uses the same rank.level() indexing as difficultyFor.
         */
        public int capFor(WorldRank rank) {
            return rankLevelCaps.get(rank.level());
        }

        public static WeaponLevelingSettings defaults() {
            return new WeaponLevelingSettings(List.of(100, 200, 300, 400, 500));
        }
    }

    /**
     * Maps a gear rarity identifier to the lowest world rank at which that rarity is accepted; per
     * the error text, 0 to 4 name a rank and 5 keeps the rarity disabled.
     */
    public record ZenithLegalitySettings(Map<String, Integer> gearRarityRankRequirements) {
        /**
         * Lies one past Rank 4, so no rank meets it; requiredRank also falls back to it for
         * rarities that are not in the map.
         */
        public static final int DISABLED_RANK_REQUIREMENT = 5;
        /**
         * Order matters: this is the sequence along which the requirements must not decrease.
         * Ancient is listed here, unlike in GemSettings.STANDARD_QUALITIES.
         */
        public static final List<String> STANDARD_GEAR_RARITIES = List.of(
                "zenith:common", "zenith:uncommon", "zenith:rare",
                "zenith:epic", "zenith:mythic", "zenith:ancient");

        public ZenithLegalitySettings {
            // Copying first means every check below runs on the same map the record keeps.
            gearRarityRankRequirements = Map.copyOf(gearRarityRankRequirements);
            // All six standard rarities must appear. Extra rarity keys are accepted if they pass
            // the identifier and range checks, but they take no part in the ordering check.
            for (String rarity : STANDARD_GEAR_RARITIES) {
                if (!gearRarityRankRequirements.containsKey(rarity)) {
                    throw new IllegalArgumentException(
                            "Zenith gear rarity mapping is missing required rarity '" + rarity + "'.");
                }
            }
            for (Map.Entry<String, Integer> entry : gearRarityRankRequirements.entrySet()) {
                // A null result from class_2960.method_12829 is treated as an invalid identifier,
                // the same test used for every identifier field in this file.
                if (entry.getKey() == null || class_2960.method_12829(entry.getKey()) == null) {
                    throw new IllegalArgumentException(
                            "Zenith gear rarity '" + entry.getKey() + "' is not a valid identifier.");
                }
                Integer requirement = entry.getValue();
                if (requirement == null || requirement < 0 || requirement > DISABLED_RANK_REQUIREMENT) {
                    throw new IllegalArgumentException(
                            "Zenith gear rarity '" + entry.getKey()
                                    + "' must require Rank 0 through Rank 4, or "
                                    + DISABLED_RANK_REQUIREMENT + " to remain disabled.");
                }
            }
            // Walks the standard rarities in listed order; the get cannot return null because the
            // first loop proved every key present. Common 0, uncommon 2, rare 1 fails at rare,
            // while the defaults 0 through 5 pass.
            int previous = 0;
            for (String rarity : STANDARD_GEAR_RARITIES) {
                int requirement = gearRarityRankRequirements.get(rarity);
                if (requirement < previous) {
                    throw new IllegalArgumentException(
                            "Zenith standard gear rarity rank requirements must not decrease.");
                }
                previous = requirement;
            }
        }

        /**
         * Unlisted rarity ids get 5 rather than 0, so an unknown rarity counts as disabled instead
         * of freely allowed.
         */
        public int requiredRank(String rarityId) {
            return gearRarityRankRequirements.getOrDefault(rarityId, DISABLED_RANK_REQUIREMENT);
        }

        public static ZenithLegalitySettings defaults() {
            // The constructor copies this with Map.copyOf, whose iteration order is unspecified,
            // so the insertion order here does not carry into the record.
            Map<String, Integer> defaults = new LinkedHashMap<>();
            defaults.put("zenith:common", 0);
            defaults.put("zenith:uncommon", 1);
            defaults.put("zenith:rare", 2);
            defaults.put("zenith:epic", 3);
            defaults.put("zenith:mythic", 4);
            defaults.put("zenith:ancient", DISABLED_RANK_REQUIREMENT);
            return new ZenithLegalitySettings(defaults);
        }
    }

    /**
     * Holds, per world rank, the highest gem quality identifier allowed, chosen from the five
     * standard qualities.
     */
    public record GemSettings(List<String> rankMaximumQualities) {
        public static final int REQUIRED_RANK_VALUES = 5;
        /**
         * List position is the quality order used by the non-decreasing check, from common at 0 to
         * mythic at 4. Ancient is absent, so it can never be set as a maximum.
         */
        public static final List<String> STANDARD_QUALITIES = List.of(
                "zenith:common", "zenith:uncommon", "zenith:rare",
                "zenith:epic", "zenith:mythic");

        public GemSettings {
            rankMaximumQualities = List.copyOf(rankMaximumQualities);
            if (rankMaximumQualities.size() != REQUIRED_RANK_VALUES) {
                throw new IllegalArgumentException(
                        "Gem rank_maximum_qualities must contain exactly " + REQUIRED_RANK_VALUES + " values.");
            }
            // previous holds the STANDARD_QUALITIES index of the prior rank's quality, starting at
            // -1 so that any quality is accepted for Rank 0. Common, rare, uncommon gives indexes
            // 0, 2, 1 and fails at Rank 2.
            int previous = -1;
            for (int rank = 0; rank < rankMaximumQualities.size(); rank++) {
                String quality = rankMaximumQualities.get(rank);
                if (quality == null || class_2960.method_12829(quality) == null) {
                    throw new IllegalArgumentException(
                            "Gem maximum quality for Rank " + rank + " is not a valid identifier.");
                }
                // indexOf compares strings exactly, so a valid identifier that is not one of the
                // five listed strings, such as zenith:ancient, gets -1 and is rejected.
                int order = STANDARD_QUALITIES.indexOf(quality);
                if (order < 0) {
                    throw new IllegalArgumentException(
                            "Gem maximum quality '" + quality
                                    + "' must be Common through Mythic; Ancient quality remains disabled.");
                }
                if (order < previous) {
                    throw new IllegalArgumentException(
                            "Gem rank_maximum_qualities must not decrease as world rank increases.");
                }
                previous = order;
            }
        }

        public String maximumQualityFor(WorldRank rank) {
            return rankMaximumQualities.get(rank.level());
        }

        /**
         * Reuses STANDARD_QUALITIES as the per-rank list, so Rank 0 tops out at common and Rank 4
         * at mythic.
         */
        public static GemSettings defaults() {
            return new GemSettings(STANDARD_QUALITIES);
        }
    }

    /**
     * Holds librarian enchantment trade rules: emerald price bounds, a treasure price multiplier,
     * optional include and exclude lists, and per-enchantment minimum villager levels.
     */
    public record LibrarianTradeSettings(
            boolean allowTreasureEnchantments, boolean allowCurses,
            int basePriceMinimum, int basePriceMaximum,
            double treasurePriceMultiplier,
            Set<String> includedEnchantments,
            Set<String> excludedEnchantments,
            Map<String, Integer> minimumVillagerLevels) {
        public static final int MINIMUM_VILLAGER_LEVEL = 1;
        public static final int MAXIMUM_VILLAGER_LEVEL = 5;
        public static final int MAXIMUM_EMERALD_PRICE = 64;

        public LibrarianTradeSettings {
            includedEnchantments = Set.copyOf(includedEnchantments);
            excludedEnchantments = Set.copyOf(excludedEnchantments);
            minimumVillagerLevels = Map.copyOf(minimumVillagerLevels);
            // Prices must satisfy 1 <= minimum <= maximum <= 64. The maximum check relies on the
            // minimum already being valid, so minimum 5 with maximum 4 fails.
            if (basePriceMinimum < 1 || basePriceMinimum > MAXIMUM_EMERALD_PRICE) {
                throw new IllegalArgumentException(
                        "Librarian base_price_minimum must be between 1 and "
                                + MAXIMUM_EMERALD_PRICE + '.');
            }
            if (basePriceMaximum < basePriceMinimum
                    || basePriceMaximum > MAXIMUM_EMERALD_PRICE) {
                throw new IllegalArgumentException(
                        "Librarian base_price_maximum must be between base_price_minimum and "
                                + MAXIMUM_EMERALD_PRICE + '.');
            }
            // Must lie between 1 and 64; isFinite catches NaN, which the two comparisons alone
            // would let through.
            if (!Double.isFinite(treasurePriceMultiplier)
                    || treasurePriceMultiplier < 1.0D || treasurePriceMultiplier > 64.0D) {
                throw new IllegalArgumentException(
                        "Librarian treasure_price_multiplier must be finite and between 1 and 64.");
            }
            validateIdentifiers(includedEnchantments, "included_enchantments");
            validateIdentifiers(excludedEnchantments, "excluded_enchantments");
            // Each key must parse as an identifier, and each level must be from 1 to 5.
            for (Map.Entry<String, Integer> entry : minimumVillagerLevels.entrySet()) {
                if (entry.getKey() == null || class_2960.method_12829(entry.getKey()) == null) {
                    throw new IllegalArgumentException(
                            "Librarian minimum_villager_levels contains invalid enchantment identifier '"
                                    + entry.getKey() + "'.");
                }
                Integer level = entry.getValue();
                if (level == null || level < MINIMUM_VILLAGER_LEVEL || level > MAXIMUM_VILLAGER_LEVEL) {
                    throw new IllegalArgumentException(
                            "Librarian minimum level for '" + entry.getKey()
                                    + "' must be between 1 and 5.");
                }
            }
            // An enchantment may appear in at most one of the two lists; checking each included
            // entry against the excluded set covers every overlap.
            for (String identifier : includedEnchantments) {
                if (excludedEnchantments.contains(identifier)) {
                    throw new IllegalArgumentException(
                            "Librarian enchantment '" + identifier + "' cannot be both included and excluded.");
                }
            }
        }

        /**
         * An empty inclusion set allows every enchantment. This method does not look at
         * excludedEnchantments; excludes answers that separately.
         */
        public boolean explicitlyAllows(String enchantmentId) {
            return includedEnchantments.isEmpty() || includedEnchantments.contains(enchantmentId);
        }

        public boolean excludes(String enchantmentId) {
            return excludedEnchantments.contains(enchantmentId);
        }

        /**
         * Enchantments with no entry need villager level 1, the lowest. With the defaults,
         * minecraft:mending needs level 4 and every other enchantment needs level 1.
         */
        public int minimumLevelFor(String enchantmentId) {
            return minimumVillagerLevels.getOrDefault(enchantmentId, MINIMUM_VILLAGER_LEVEL);
        }

        /**
         * Treasure enchantments on, curses off, base prices from 5 to 19 emeralds, treasure
         * multiplier 2, and no include or exclude lists.
         */
        public static LibrarianTradeSettings defaults() {
            return new LibrarianTradeSettings(true, false, 5, 19, 2.0D,
                    Set.of(), Set.of(), Map.of("minecraft:mending", 4));
        }

        /**
         * Fails on the first null or unparsable identifier and names the offending field in the
         * message.
         */
        private static void validateIdentifiers(Set<String> identifiers, String field) {
            for (String identifier : identifiers) {
                if (identifier == null || class_2960.method_12829(identifier) == null) {
                    throw new IllegalArgumentException(
                            "Librarian " + field + " contains invalid identifier '" + identifier + "'.");
                }
            }
        }
    }

    /**
     * Holds Soul Contract tuning: a positive health floor, a recovery duration and amplifier,
     * aggro redirection settings, and an include/exclude filter on entity type identifiers.
     */
    public record SoulContractSettings(
            double protectedHealthFloor, int recoveryDurationTicks,
            int recoveryAmplifier, boolean redirectAggroToOwner,
            double aggroRedirectMaximumDistance,
            Set<String> includedEntityTypes, Set<String> excludedEntityTypes) {
        public static final double MAXIMUM_HEALTH_FLOOR = 1024.0D;
        /**
         * 12000 ticks, which is ten minutes at Minecraft's 20 ticks per second.
         */
        public static final int MAXIMUM_RECOVERY_DURATION_TICKS = 20 * 60 * 10;
        public static final int MAXIMUM_RECOVERY_AMPLIFIER = 10;
        public static final double MAXIMUM_AGGRO_REDIRECT_DISTANCE = 4096.0D;

        public SoulContractSettings {
            includedEntityTypes = Set.copyOf(includedEntityTypes);
            excludedEntityTypes = Set.copyOf(excludedEntityTypes);
            // The floor must be strictly positive, unlike the other lower bounds in this record,
            // which accept 0.
            if (!Double.isFinite(protectedHealthFloor)
                    || protectedHealthFloor <= 0.0D || protectedHealthFloor > MAXIMUM_HEALTH_FLOOR) {
                throw new IllegalArgumentException(
                        "Soul Contract protected_health_floor must be finite, greater than 0, and no more than "
                                + MAXIMUM_HEALTH_FLOOR + '.');
            }
            if (recoveryDurationTicks < 0 || recoveryDurationTicks > MAXIMUM_RECOVERY_DURATION_TICKS) {
                throw new IllegalArgumentException(
                        "Soul Contract recovery_duration_ticks must be between 0 and "
                                + MAXIMUM_RECOVERY_DURATION_TICKS + '.');
            }
            if (recoveryAmplifier < 0 || recoveryAmplifier > MAXIMUM_RECOVERY_AMPLIFIER) {
                throw new IllegalArgumentException(
                        "Soul Contract recovery_amplifier must be between 0 and "
                                + MAXIMUM_RECOVERY_AMPLIFIER + '.');
            }
            if (!Double.isFinite(aggroRedirectMaximumDistance)
                    || aggroRedirectMaximumDistance < 0.0D
                    || aggroRedirectMaximumDistance > MAXIMUM_AGGRO_REDIRECT_DISTANCE) {
                throw new IllegalArgumentException(
                        "Soul Contract aggro_redirect_maximum_distance must be finite and between 0 and "
                                + MAXIMUM_AGGRO_REDIRECT_DISTANCE + '.');
            }
            validateEntityTypes(includedEntityTypes, "included_entity_types");
            validateEntityTypes(excludedEntityTypes, "excluded_entity_types");
            // Applies the same overlap rule as the librarian lists: no entity type may be both
            // included and excluded.
            for (String identifier : includedEntityTypes) {
                if (excludedEntityTypes.contains(identifier)) {
                    throw new IllegalArgumentException(
                            "Soul Contract entity type '" + identifier
                                    + "' cannot be both included and excluded.");
                }
            }
        }

        /**
         * Exclusion is checked first, then an empty inclusion set admits everything. With included
         * {minecraft:zombie} and nothing excluded, minecraft:zombie is allowed and
         * minecraft:skeleton is not.
         */
        public boolean allowsEntityType(String entityTypeId) {
            return !excludedEntityTypes.contains(entityTypeId)
                    && (includedEntityTypes.isEmpty() || includedEntityTypes.contains(entityTypeId));
        }

        /**
         * Floor 1.0, 100 ticks (five seconds) of recovery at amplifier 1, aggro redirection on up
         * to distance 128, and no entity filters.
         */
        public static SoulContractSettings defaults() {
            return new SoulContractSettings(1.0D, 100, 1,
                    true, 128.0D, Set.of(), Set.of());
        }

        /**
         * Performs the same per-identifier check as the librarian helper, with an entity-specific
         * message.
         */
        private static void validateEntityTypes(Set<String> identifiers, String field) {
            for (String identifier : identifiers) {
                if (identifier == null || class_2960.method_12829(identifier) == null) {
                    throw new IllegalArgumentException(
                            "Soul Contract " + field + " contains invalid entity identifier '"
                                    + identifier + "'.");
                }
            }
        }
    }

    /**
     * Holds Surveyor's Monocle search limits. Every integer is range-checked, while nightVision is
     * a free switch.
     */
    public record SurveyorsMonocleSettings(
            boolean nightVision, int searchRadiusChunks,
            int scanBudgetPerTick, int maximumResults,
            int maximumCacheEntries, int requestCooldownTicks) {
        public static final int MAXIMUM_SEARCH_RADIUS_CHUNKS = 32;
        public static final int MINIMUM_SCAN_BUDGET = 256;
        /**
         * The scan budget per tick may range from 256 up to 1048576, which is 2 to the 20th.
         */
        public static final int MAXIMUM_SCAN_BUDGET = 1_048_576;
        public static final int MAXIMUM_RESULT_LIMIT = 1024;
        public static final int MAXIMUM_CACHE_ENTRY_LIMIT = 4096;
        /**
         * 1200 ticks is one minute at 20 ticks per second.
         */
        public static final int MAXIMUM_REQUEST_COOLDOWN_TICKS = 1200;

        public SurveyorsMonocleSettings {
            if (searchRadiusChunks < 1 || searchRadiusChunks > MAXIMUM_SEARCH_RADIUS_CHUNKS) {
                throw new IllegalArgumentException(
                        "Surveyor's Monocle search_radius_chunks must be between 1 and "
                                + MAXIMUM_SEARCH_RADIUS_CHUNKS + '.');
            }
            if (scanBudgetPerTick < MINIMUM_SCAN_BUDGET || scanBudgetPerTick > MAXIMUM_SCAN_BUDGET) {
                throw new IllegalArgumentException(
                        "Surveyor's Monocle scan_budget_per_tick must be between "
                                + MINIMUM_SCAN_BUDGET + " and " + MAXIMUM_SCAN_BUDGET + '.');
            }
            if (maximumResults < 1 || maximumResults > MAXIMUM_RESULT_LIMIT) {
                throw new IllegalArgumentException(
                        "Surveyor's Monocle maximum_results must be between 1 and "
                                + MAXIMUM_RESULT_LIMIT + '.');
            }
            // Cache entries and cooldown ticks may be 0, unlike radius and result count, which
            // must be at least 1.
            if (maximumCacheEntries < 0 || maximumCacheEntries > MAXIMUM_CACHE_ENTRY_LIMIT) {
                throw new IllegalArgumentException(
                        "Surveyor's Monocle maximum_cache_entries must be between 0 and "
                                + MAXIMUM_CACHE_ENTRY_LIMIT + '.');
            }
            if (requestCooldownTicks < 0 || requestCooldownTicks > MAXIMUM_REQUEST_COOLDOWN_TICKS) {
                throw new IllegalArgumentException(
                        "Surveyor's Monocle request_cooldown_ticks must be between 0 and "
                                + MAXIMUM_REQUEST_COOLDOWN_TICKS + '.');
            }
        }

        /**
         * Night vision on, radius 3 chunks, a budget of 32768 per tick, up to 128 results, 512
         * cache entries and a 10-tick (half-second) cooldown.
         */
        public static SurveyorsMonocleSettings defaults() {
            return new SurveyorsMonocleSettings(true, 3, 32_768, 128, 512, 10);
        }
    }

    /**
     * Holds switches and tuning for three enchantments. Only the numeric fields are checked, and
     * the switches take any value.
     */
    public record CustomEnchantmentSettings(
            boolean apothicaryEnabled, int apothicaryShareIntervalTicks,
            boolean subjugationEnabled, double subjugationChancePerLevel,
            boolean soulSacrificeEnabled, double soulSacrificeHealthPerSoulPerLevel) {
        /**
         * 1200 ticks, one minute; the share interval must also be at least 1 tick.
         */
        public static final int MAXIMUM_SHARE_INTERVAL_TICKS = 20 * 60;
        public static final double MAXIMUM_SUBJUGATION_CHANCE_PER_LEVEL = 1.0D;
        public static final double MAXIMUM_SOUL_SACRIFICE_HEALING = 1024.0D;

        public CustomEnchantmentSettings {
            if (apothicaryShareIntervalTicks < 1
                    || apothicaryShareIntervalTicks > MAXIMUM_SHARE_INTERVAL_TICKS) {
                throw new IllegalArgumentException(
                        "Custom enchantments apothicary_share_interval_ticks must be between 1 and "
                                + MAXIMUM_SHARE_INTERVAL_TICKS + '.');
            }
            // The chance per level must be finite and within 0 to 1; the default is 0.02.
            if (!Double.isFinite(subjugationChancePerLevel)
                    || subjugationChancePerLevel < 0.0D
                    || subjugationChancePerLevel > MAXIMUM_SUBJUGATION_CHANCE_PER_LEVEL) {
                throw new IllegalArgumentException(
                        "Custom enchantments subjugation_chance_per_level must be finite and between 0 and "
                                + MAXIMUM_SUBJUGATION_CHANCE_PER_LEVEL + '.');
            }
            // Healing per soul per level must be finite and from 0 to 1024, which excludes NaN and
            // infinities.
            if (!Double.isFinite(soulSacrificeHealthPerSoulPerLevel)
                    || soulSacrificeHealthPerSoulPerLevel < 0.0D
                    || soulSacrificeHealthPerSoulPerLevel > MAXIMUM_SOUL_SACRIFICE_HEALING) {
                throw new IllegalArgumentException(
                        "Custom enchantments soul_sacrifice_health_per_soul_per_level must be finite and between 0 and "
                                + MAXIMUM_SOUL_SACRIFICE_HEALING + '.');
            }
        }

        public static CustomEnchantmentSettings defaults() {
            return new CustomEnchantmentSettings(true, 20,
                    true, 0.02D, true, 1.0D);
        }
    }

    /**
     * Four independent switches with no validation; the defaults enable all four.
     */
    public record GoetyFocusSettings(
            boolean regroupEnabled, boolean halfHeartedEnabled,
            boolean totemicSacrificeEnabled, boolean sharedPainEnabled) {
        public static GoetyFocusSettings defaults() {
            return new GoetyFocusSettings(true, true, true, true);
        }
    }
}
