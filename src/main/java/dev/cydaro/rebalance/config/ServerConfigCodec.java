/*
 * Turns server configuration JSON text into a validated ServerConfig, and turns a ServerConfig
 * back into canonical JSON. decode parses the text and reads schema_version, which counts as 0
 * when absent. It upgrades a copy of the tree one version at a time through the migrate chain,
 * then checks each section against its allowed key set and builds each settings record, using
 * defaults for any missing section or key. The finished config goes straight back through encode,
 * so callers get both the object and a normalized text that lists every section and key.
 */
package dev.cydaro.rebalance.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Strict JSON codec with explicit migrations and stable pretty-printed output. */
public final class ServerConfigCodec {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
  /**
   * Allowed top-level keys. decode checks against them only after migration, so a legacy-only name
   * such as feature_toggles must be removed or renamed by a migration step before this check sees
   * it. Set.of gives no defined iteration order, so these sets serve only for membership tests,
   * never for output order.
   */
  private static final Set<String> ROOT_KEYS = Set.of("schema_version", "features", "diagnostics", "announcements", "improved_mobs", "weapon_leveling", "zenith_legality", "gems", "librarian_trades", "soul_contract", "surveyors_monocle", "custom_enchantments", "goety_focuses");
  /**
   * Each of these sets lists the keys one section may contain. The diagnostics, announcements and
   * four list or map sections are checked in decode itself; the remaining sections are checked at
   * the top of their parse methods. A new field needs its key here, a read in decode or its
   * parser, and a write in encode, or decode will reject the file that encode produced.
   */
  private static final Set<String> DIAGNOSTIC_KEYS = Set.of("log_successful_reloads", "log_client_syncs");
  private static final Set<String> ANNOUNCEMENT_KEYS = Set.of("rank_advancement", "rank_reset");
  private static final Set<String> IMPROVED_MOBS_KEYS = Set.of("rank_difficulties");
  private static final Set<String> WEAPON_LEVELING_KEYS = Set.of("rank_level_caps");
  private static final Set<String> ZENITH_LEGALITY_KEYS = Set.of("gear_rarity_rank_requirements");
  private static final Set<String> GEM_KEYS = Set.of("rank_maximum_qualities");
  private static final Set<String> LIBRARIAN_TRADE_KEYS = Set.of("allow_treasure_enchantments", "allow_curses", "base_price_minimum", "base_price_maximum", "treasure_price_multiplier", "included_enchantments", "excluded_enchantments", "minimum_villager_levels");
  private static final Set<String> SOUL_CONTRACT_KEYS = Set.of("protected_health_floor", "recovery_duration_ticks", "recovery_amplifier", "redirect_aggro_to_owner", "aggro_redirect_maximum_distance", "included_entity_types", "excluded_entity_types");
  private static final Set<String> SURVEYORS_MONOCLE_KEYS = Set.of("night_vision", "search_radius_chunks", "scan_budget_per_tick", "maximum_results", "maximum_cache_entries", "request_cooldown_ticks");
  private static final Set<String> CUSTOM_ENCHANTMENT_KEYS = Set.of("apothicary_enabled", "apothicary_share_interval_ticks", "subjugation_enabled", "subjugation_chance_per_level", "soul_sacrifice_enabled", "soul_sacrifice_health_per_soul_per_level");
  private static final Set<String> GOETY_FOCUS_KEYS = Set.of("regroup_enabled", "half_hearted_enabled", "totemic_sacrifice_enabled", "shared_pain_enabled");

  private ServerConfigCodec() {}

  /**
   * Throws ConfigurationException for malformed JSON, unknown keys, wrong JSON types, unsupported
   * versions, or values a settings constructor rejects; otherwise it returns a complete config.
   * The result also carries the version the file had before migration, so a caller can detect a
   * legacy file and choose to rewrite it with normalizedJson.
   */
  public static DecodeResult decode(String json) throws ConfigurationException {
    JsonObject root;
    try {
      // getAsJsonObject cannot fail here because the type is checked first. The catch turns Gson
      // syntax errors into the codec's own exception type, keeping the parser's message and cause.
      JsonElement parsed = JsonParser.parseString(json);
      if (!parsed.isJsonObject()) throw new ConfigurationException("Server configuration root must be a JSON object.");
      root = parsed.getAsJsonObject();
    } catch (JsonParseException | IllegalStateException exception) {
      throw new ConfigurationException("Server configuration is not valid JSON: " + exception.getMessage(), exception);
    }

    // Read from the untouched root so DecodeResult can report the version the file was written
    // with. A schema_version that is present but not an integer fails here, before any migration
    // runs.
    int originalVersion = readSchemaVersion(root);
    // deepCopy keeps the parsed root unchanged; each migration step also copies its own input
    // before editing.
    JsonObject migrated = migrate(root.deepCopy(), originalVersion);
    // Unknown keys are checked only after migration, against the current key set. Example: a
    // version 0 file with a stray key passes, because migrateZeroToOne keeps only features,
    // feature_toggles (as features) and diagnostics. A version 3 file with the same stray key
    // fails here, because the steps from version 1 onward keep every key.
    rejectUnknownKeys(migrated, ROOT_KEYS, "server configuration");
    // When migration ran, its last step wrote this value; otherwise it is the file's own value.
    // The comparison below fails if the chain stopped short of the current version.
    int schemaVersion = requireInteger(migrated, "schema_version", "server configuration");
    if (schemaVersion != ServerConfig.CURRENT_SCHEMA_VERSION) {
      throw new ConfigurationException("Unsupported server configuration schema " + schemaVersion + "; expected "
          + ServerConfig.CURRENT_SCHEMA_VERSION + ".");
    }

    // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so an empty
    // default set takes the noneOf branch. Starting from the defaults means a flag the file omits
    // keeps its default state rather than becoming false.
    EnumSet<FeatureFlag> enabledFeatures = ServerConfig.defaults().enabledFeatures().isEmpty() ? EnumSet.noneOf(FeatureFlag.class) : EnumSet.copyOf(ServerConfig.defaults().enabledFeatures());
    if (migrated.has("features")) {
      JsonElement featureElement = migrated.get("features");
      if (!featureElement.isJsonObject()) throw new ConfigurationException("server configuration.features must be a JSON object.");
      JsonObject features = featureElement.getAsJsonObject();
      Set<String> knownFeatureNames = new HashSet<>();
      // Built from the enum on each call, so a new FeatureFlag is accepted here without a separate
      // key list.
      for (FeatureFlag feature : FeatureFlag.values()) knownFeatureNames.add(feature.jsonName());
      // Unknown names fail before the loop, so fromJsonName below only sees names taken from some
      // FeatureFlag.jsonName(). The orElseThrow relies on that lookup recognizing every such name.
      rejectUnknownKeys(features, knownFeatureNames, "server configuration.features");
      for (Map.Entry<String, JsonElement> entry : features.entrySet()) {
        if (!entry.getValue().isJsonPrimitive() || !entry.getValue().getAsJsonPrimitive().isBoolean()) {
          throw new ConfigurationException("server configuration.features." + entry.getKey() + " must be true or false.");
        }
        FeatureFlag feature = FeatureFlag.fromJsonName(entry.getKey()).orElseThrow();
        // true adds and false removes, each relative to the default set. Example: if two flags are
        // on by default and the file sets one of them to false and a third flag to true, the
        // result is the other default flag plus the third.
        if (entry.getValue().getAsBoolean()) enabledFeatures.add(feature); else enabledFeatures.remove(feature);
      }
    }

    // These literal values apply when the section is absent, and they match the fallbacks passed
    // to optionalBoolean below. So an empty diagnostics object and a missing one give the same
    // result; announcements follows the same pattern.
    ServerConfig.Diagnostics diagnostics = new ServerConfig.Diagnostics(true, false);
    if (migrated.has("diagnostics")) {
      JsonElement diagnosticsElement = migrated.get("diagnostics");
      if (!diagnosticsElement.isJsonObject()) throw new ConfigurationException("server configuration.diagnostics must be a JSON object.");
      JsonObject values = diagnosticsElement.getAsJsonObject();
      rejectUnknownKeys(values, DIAGNOSTIC_KEYS, "server configuration.diagnostics");
      diagnostics = new ServerConfig.Diagnostics(
          optionalBoolean(values, "log_successful_reloads", true, "server configuration.diagnostics"),
          optionalBoolean(values, "log_client_syncs", false, "server configuration.diagnostics"));
    }

    ServerConfig.Announcements announcements = new ServerConfig.Announcements(true, true);
    if (migrated.has("announcements")) {
      JsonElement announcementsElement = migrated.get("announcements");
      if (!announcementsElement.isJsonObject()) throw new ConfigurationException("server configuration.announcements must be a JSON object.");
      JsonObject values = announcementsElement.getAsJsonObject();
      rejectUnknownKeys(values, ANNOUNCEMENT_KEYS, "server configuration.announcements");
      announcements = new ServerConfig.Announcements(
          optionalBoolean(values, "rank_advancement", true, "server configuration.announcements"),
          optionalBoolean(values, "rank_reset", true, "server configuration.announcements"));
    }

    // The single-key sections share one pattern: a missing section, or a section without its key,
    // keeps the defaults. When the key is present it is handed to its parse method, and for the
    // list-valued keys the parsed list replaces the default list wholesale.
    ServerConfig.ImprovedMobsSettings improvedMobs = ServerConfig.ImprovedMobsSettings.defaults();
    if (migrated.has("improved_mobs")) {
      JsonElement improvedMobsElement = migrated.get("improved_mobs");
      if (!improvedMobsElement.isJsonObject()) throw new ConfigurationException("server configuration.improved_mobs must be a JSON object.");
      JsonObject values = improvedMobsElement.getAsJsonObject();
      rejectUnknownKeys(values, IMPROVED_MOBS_KEYS, "server configuration.improved_mobs");
      if (values.has("rank_difficulties")) improvedMobs = parseImprovedMobsSettings(values.get("rank_difficulties"));
    }

    ServerConfig.WeaponLevelingSettings weaponLeveling = ServerConfig.WeaponLevelingSettings.defaults();
    if (migrated.has("weapon_leveling")) {
      JsonElement weaponLevelingElement = migrated.get("weapon_leveling");
      if (!weaponLevelingElement.isJsonObject()) throw new ConfigurationException("server configuration.weapon_leveling must be a JSON object.");
      JsonObject values = weaponLevelingElement.getAsJsonObject();
      rejectUnknownKeys(values, WEAPON_LEVELING_KEYS, "server configuration.weapon_leveling");
      if (values.has("rank_level_caps")) weaponLeveling = parseWeaponLevelingSettings(values.get("rank_level_caps"));
    }

    // Unlike the list sections, a given gear_rarity_rank_requirements object is merged over the
    // default map by parseZenithLegalitySettings. Naming one rarity therefore keeps the other
    // rarities at their defaults.
    ServerConfig.ZenithLegalitySettings zenithLegality = ServerConfig.ZenithLegalitySettings.defaults();
    if (migrated.has("zenith_legality")) {
      JsonElement zenithElement = migrated.get("zenith_legality");
      if (!zenithElement.isJsonObject()) throw new ConfigurationException("server configuration.zenith_legality must be a JSON object.");
      JsonObject values = zenithElement.getAsJsonObject();
      rejectUnknownKeys(values, ZENITH_LEGALITY_KEYS, "server configuration.zenith_legality");
      if (values.has("gear_rarity_rank_requirements")) {
        zenithLegality = parseZenithLegalitySettings(values.get("gear_rarity_rank_requirements"));
      }
    }

    ServerConfig.GemSettings gems = ServerConfig.GemSettings.defaults();
    if (migrated.has("gems")) {
      JsonElement gemsElement = migrated.get("gems");
      if (!gemsElement.isJsonObject()) throw new ConfigurationException("server configuration.gems must be a JSON object.");
      JsonObject values = gemsElement.getAsJsonObject();
      rejectUnknownKeys(values, GEM_KEYS, "server configuration.gems");
      if (values.has("rank_maximum_qualities")) gems = parseGemSettings(values.get("rank_maximum_qualities"));
    }

    ServerConfig.LibrarianTradeSettings librarianTrades = ServerConfig.LibrarianTradeSettings.defaults();
    if (migrated.has("librarian_trades")) {
      JsonElement tradesElement = migrated.get("librarian_trades");
      if (!tradesElement.isJsonObject()) {
        throw new ConfigurationException("server configuration.librarian_trades must be a JSON object.");
      }
      // This section and the ones below check their own keys inside their parse methods, so only
      // the object type is verified here.
      librarianTrades = parseLibrarianTradeSettings(tradesElement.getAsJsonObject());
    }


    ServerConfig.SoulContractSettings soulContract = ServerConfig.SoulContractSettings.defaults();
    if (migrated.has("soul_contract")) {
      JsonElement contractElement = migrated.get("soul_contract");
      if (!contractElement.isJsonObject()) {
        throw new ConfigurationException("server configuration.soul_contract must be a JSON object.");
      }
      soulContract = parseSoulContractSettings(contractElement.getAsJsonObject());
    }


    ServerConfig.SurveyorsMonocleSettings surveyorsMonocle =
        ServerConfig.SurveyorsMonocleSettings.defaults();
    if (migrated.has("surveyors_monocle")) {
      JsonElement monocleElement = migrated.get("surveyors_monocle");
      if (!monocleElement.isJsonObject()) {
        throw new ConfigurationException(
            "server configuration.surveyors_monocle must be a JSON object.");
      }
      surveyorsMonocle = parseSurveyorsMonocleSettings(monocleElement.getAsJsonObject());
    }


    ServerConfig.CustomEnchantmentSettings customEnchantments =
        ServerConfig.CustomEnchantmentSettings.defaults();
    if (migrated.has("custom_enchantments")) {
      JsonElement enchantmentElement = migrated.get("custom_enchantments");
      if (!enchantmentElement.isJsonObject()) {
        throw new ConfigurationException(
            "server configuration.custom_enchantments must be a JSON object.");
      }
      customEnchantments = parseCustomEnchantmentSettings(enchantmentElement.getAsJsonObject());
    }

    ServerConfig.GoetyFocusSettings goetyFocuses = ServerConfig.GoetyFocusSettings.defaults();
    if (migrated.has("goety_focuses")) {
      JsonElement focusElement = migrated.get("goety_focuses");
      if (!focusElement.isJsonObject()) {
        throw new ConfigurationException("server configuration.goety_focuses must be a JSON object.");
      }
      goetyFocuses = parseGoetyFocusSettings(focusElement.getAsJsonObject());
    }

    ServerConfig config = new ServerConfig(schemaVersion, enabledFeatures, diagnostics, announcements, improvedMobs, weaponLeveling, zenithLegality, gems, librarianTrades, soulContract, surveyorsMonocle, customEnchantments, goetyFocuses);
    // Re-encoding the decoded config yields the canonical text: every section and key is present
    // with defaults filled in, and maps and sets are sorted. Two files that decode to the same
    // settings give the same normalized string.
    String normalized = encode(config);
    // migrated is true only when the file's version differed from the current one. This includes a
    // file with no schema_version, which reads as 0.
    return new DecodeResult(config, normalized, originalVersion, originalVersion != schemaVersion);
  }

  /**
   * The output never depends on the input text. It always writes CURRENT_SCHEMA_VERSION, every
   * FeatureFlag with an explicit true or false, and every section with all its keys. Field order
   * follows the order of these add calls, since Gson's JsonObject keeps insertion order.
   */
  public static String encode(ServerConfig config) {
    JsonObject root = new JsonObject();
    root.addProperty("schema_version", ServerConfig.CURRENT_SCHEMA_VERSION);
    JsonObject features = new JsonObject();
    // Iterates FeatureFlag.values(), so flags appear in enum declaration order and disabled flags
    // are written as false rather than left out.
    for (FeatureFlag feature : FeatureFlag.values()) features.addProperty(feature.jsonName(), config.isEnabled(feature));
    root.add("features", features);
    JsonObject diagnostics = new JsonObject();
    diagnostics.addProperty("log_successful_reloads", config.diagnostics().logSuccessfulReloads());
    diagnostics.addProperty("log_client_syncs", config.diagnostics().logClientSyncs());
    root.add("diagnostics", diagnostics);
    JsonObject announcements = new JsonObject();
    announcements.addProperty("rank_advancement", config.announcements().rankAdvancement());
    announcements.addProperty("rank_reset", config.announcements().rankReset());
    root.add("announcements", announcements);
    JsonObject improvedMobs = new JsonObject();
    JsonArray rankDifficulties = new JsonArray();
    // Lists are written in stored order because decode keeps element positions. The maps and sets
    // below are sorted instead, so the text does not depend on how those collections were built.
    config.improvedMobs().rankDifficulties().forEach(rankDifficulties::add);
    improvedMobs.add("rank_difficulties", rankDifficulties);
    root.add("improved_mobs", improvedMobs);
    JsonObject weaponLeveling = new JsonObject();
    JsonArray rankLevelCaps = new JsonArray();
    config.weaponLeveling().rankLevelCaps().forEach(rankLevelCaps::add);
    weaponLeveling.add("rank_level_caps", rankLevelCaps);
    root.add("weapon_leveling", weaponLeveling);

    JsonObject zenithLegality = new JsonObject();
    JsonObject gearRarityRequirements = new JsonObject();
    // Sorting by key fixes the field order whatever map type the settings hold; Gson then keeps
    // the insertion order chosen here.
    config.zenithLegality().gearRarityRankRequirements().entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .forEach(entry -> gearRarityRequirements.addProperty(entry.getKey(), entry.getValue()));
    zenithLegality.add("gear_rarity_rank_requirements", gearRarityRequirements);
    root.add("zenith_legality", zenithLegality);

    JsonObject gems = new JsonObject();
    JsonArray rankMaximumQualities = new JsonArray();
    config.gems().rankMaximumQualities().forEach(rankMaximumQualities::add);
    gems.add("rank_maximum_qualities", rankMaximumQualities);
    root.add("gems", gems);

    JsonObject librarianTrades = new JsonObject();
    librarianTrades.addProperty(
        "allow_treasure_enchantments",
        config.librarianTrades().allowTreasureEnchantments());
    librarianTrades.addProperty("allow_curses", config.librarianTrades().allowCurses());
    librarianTrades.addProperty(
        "base_price_minimum",
        config.librarianTrades().basePriceMinimum());
    librarianTrades.addProperty(
        "base_price_maximum",
        config.librarianTrades().basePriceMaximum());
    librarianTrades.addProperty(
        "treasure_price_multiplier",
        config.librarianTrades().treasurePriceMultiplier());
    JsonArray includedEnchantments = new JsonArray();
    // Sorted by natural String order, so a set holding "b" and "a" is written as ["a","b"]. decode
    // keeps array order in a LinkedHashSet, so a round trip leaves the sorted order in place.
    config.librarianTrades().includedEnchantments().stream().sorted()
        .forEach(includedEnchantments::add);
    librarianTrades.add("included_enchantments", includedEnchantments);
    JsonArray excludedEnchantments = new JsonArray();
    config.librarianTrades().excludedEnchantments().stream().sorted()
        .forEach(excludedEnchantments::add);
    librarianTrades.add("excluded_enchantments", excludedEnchantments);
    JsonObject minimumVillagerLevels = new JsonObject();
    config.librarianTrades().minimumVillagerLevels().entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .forEach(entry -> minimumVillagerLevels.addProperty(entry.getKey(), entry.getValue()));
    librarianTrades.add("minimum_villager_levels", minimumVillagerLevels);
    root.add("librarian_trades", librarianTrades);

    JsonObject soulContract = new JsonObject();
    soulContract.addProperty(
        "protected_health_floor",
        config.soulContract().protectedHealthFloor());
    soulContract.addProperty(
        "recovery_duration_ticks",
        config.soulContract().recoveryDurationTicks());
    soulContract.addProperty("recovery_amplifier", config.soulContract().recoveryAmplifier());
    soulContract.addProperty(
        "redirect_aggro_to_owner",
        config.soulContract().redirectAggroToOwner());
    soulContract.addProperty(
        "aggro_redirect_maximum_distance",
        config.soulContract().aggroRedirectMaximumDistance());
    JsonArray includedEntityTypes = new JsonArray();
    config.soulContract().includedEntityTypes().stream().sorted()
        .forEach(includedEntityTypes::add);
    soulContract.add("included_entity_types", includedEntityTypes);
    JsonArray excludedEntityTypes = new JsonArray();
    config.soulContract().excludedEntityTypes().stream().sorted()
        .forEach(excludedEntityTypes::add);
    soulContract.add("excluded_entity_types", excludedEntityTypes);
    root.add("soul_contract", soulContract);

    JsonObject surveyorsMonocle = new JsonObject();
    surveyorsMonocle.addProperty("night_vision", config.surveyorsMonocle().nightVision());
    surveyorsMonocle.addProperty(
        "search_radius_chunks",
        config.surveyorsMonocle().searchRadiusChunks());
    surveyorsMonocle.addProperty(
        "scan_budget_per_tick",
        config.surveyorsMonocle().scanBudgetPerTick());
    surveyorsMonocle.addProperty("maximum_results", config.surveyorsMonocle().maximumResults());
    surveyorsMonocle.addProperty(
        "maximum_cache_entries",
        config.surveyorsMonocle().maximumCacheEntries());
    surveyorsMonocle.addProperty(
        "request_cooldown_ticks",
        config.surveyorsMonocle().requestCooldownTicks());
    root.add("surveyors_monocle", surveyorsMonocle);


    JsonObject customEnchantments = new JsonObject();
    customEnchantments.addProperty(
        "apothicary_enabled",
        config.customEnchantments().apothicaryEnabled());
    customEnchantments.addProperty(
        "apothicary_share_interval_ticks",
        config.customEnchantments().apothicaryShareIntervalTicks());
    customEnchantments.addProperty(
        "subjugation_enabled",
        config.customEnchantments().subjugationEnabled());
    customEnchantments.addProperty(
        "subjugation_chance_per_level",
        config.customEnchantments().subjugationChancePerLevel());
    customEnchantments.addProperty(
        "soul_sacrifice_enabled",
        config.customEnchantments().soulSacrificeEnabled());
    customEnchantments.addProperty(
        "soul_sacrifice_health_per_soul_per_level",
        config.customEnchantments().soulSacrificeHealthPerSoulPerLevel());
    root.add("custom_enchantments", customEnchantments);

    JsonObject goetyFocuses = new JsonObject();
    goetyFocuses.addProperty("regroup_enabled", config.goetyFocuses().regroupEnabled());
    goetyFocuses.addProperty("half_hearted_enabled", config.goetyFocuses().halfHeartedEnabled());
    goetyFocuses.addProperty(
        "totemic_sacrifice_enabled",
        config.goetyFocuses().totemicSacrificeEnabled());
    goetyFocuses.addProperty("shared_pain_enabled", config.goetyFocuses().sharedPainEnabled());
    root.add("goety_focuses", goetyFocuses);
    // The appended platform line separator ends the file with a newline. Because the separator
    // differs between platforms, the normalized text is identical only on the same platform.
    return GSON.toJson(root) + System.lineSeparator();
  }

  /**
   * A missing schema_version counts as 0, which routes the file through migrateZeroToOne; an
   * explicit 0 takes the same path.
   */
  private static int readSchemaVersion(JsonObject root) throws ConfigurationException {
    if (!root.has("schema_version")) return 0;
    return requireInteger(root, "schema_version", "server configuration");
  }

  private static JsonObject migrate(JsonObject root, int originalVersion) throws ConfigurationException {
    // Range checks run before the loop. A version above the current one is refused rather than
    // read with keys it may not understand, and a negative version is refused because no step
    // starts below 0.
    if (originalVersion > ServerConfig.CURRENT_SCHEMA_VERSION) {
      throw new ConfigurationException("Server configuration schema " + originalVersion + " is newer than this addon supports.");
    }
    if (originalVersion < 0) throw new ConfigurationException("Server configuration schema cannot be negative.");
    // Each step upgrades the tree by exactly one version, so a file at version N runs every
    // migration from N through 11 in order. The loop runs zero times for a version 12 file. New
    // schema versions need a branch here and a raised ServerConfig.CURRENT_SCHEMA_VERSION.
    for (int version = originalVersion; version < ServerConfig.CURRENT_SCHEMA_VERSION; version++) {
      if (version == 0) {
        root = migrateZeroToOne(root);
      } else if (version == 1) {
        root = migrateOneToTwo(root);
      } else if (version == 2) {
        root = migrateTwoToThree(root);
      } else if (version == 3) {
        root = migrateThreeToFour(root);
      } else if (version == 4) {
        root = migrateFourToFive(root);
      } else if (version == 5) {
        root = migrateFiveToSix(root);
      } else if (version == 6) {
        root = migrateSixToSeven(root);
      } else if (version == 7) {
        root = migrateSevenToEight(root);
      } else if (version == 8) {
        root = migrateEightToNine(root);
      } else if (version == 9) {
        root = migrateNineToTen(root);
      } else if (version == 10) {
        root = migrateTenToEleven(root);
      } else if (version == 11) {
        root = migrateElevenToTwelve(root);
      } else {
        // Reached only if CURRENT_SCHEMA_VERSION is above the last version that has a branch.
        throw new ConfigurationException("No migration exists for server configuration schema " + version + ".");
      }
    }
    return root;
  }

  private static JsonObject migrateZeroToOne(JsonObject legacy) {
    // Builds a fresh object instead of copying the input, so only features, diagnostics and the
    // new schema_version survive. Any other key in a version 0 file is dropped silently rather
    // than failing rejectUnknownKeys later.
    JsonObject migrated = new JsonObject();
    migrated.addProperty("schema_version", 1);
    // A features object takes precedence over feature_toggles; the legacy name is used only when
    // features is missing or is not an object. A non-object value under either name is dropped, so
    // the feature defaults apply.
    if (legacy.has("features") && legacy.get("features").isJsonObject()) {
      migrated.add("features", legacy.getAsJsonObject("features").deepCopy());
    } else if (legacy.has("feature_toggles") && legacy.get("feature_toggles").isJsonObject()) {
      migrated.add("features", legacy.getAsJsonObject("feature_toggles").deepCopy());
    }
    // A diagnostics value that is not an object is dropped here, whereas the same value in a
    // later-version file fails decode.
    if (legacy.has("diagnostics") && legacy.get("diagnostics").isJsonObject()) {
      migrated.add("diagnostics", legacy.getAsJsonObject("diagnostics").deepCopy());
    }
    return migrated;
  }


  /**
   * The steps from version 1 up to 7 only rewrite the version number; deepCopy leaves the caller's
   * tree unchanged.
   */
  private static JsonObject migrateOneToTwo(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 2);
    return migrated;
  }

  private static JsonObject migrateTwoToThree(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 3);
    return migrated;
  }

  private static JsonObject migrateThreeToFour(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 4);
    return migrated;
  }

  private static JsonObject migrateFourToFive(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 5);
    return migrated;
  }

  private static JsonObject migrateFiveToSix(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 6);
    return migrated;
  }

  private static JsonObject migrateSixToSeven(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 7);
    return migrated;
  }

  /**
   * Forces this flag to true, overwriting any value the file held, while the other feature entries
   * pass through unchanged. A features value that is not an object is replaced by a new object
   * holding just this flag.
   */
  private static JsonObject migrateSevenToEight(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 8);
    final JsonObject features;
    if (migrated.has("features") && migrated.get("features").isJsonObject()) {
      features = migrated.getAsJsonObject("features");
    } else {
      features = new JsonObject();
      migrated.add("features", features);
    }
    features.addProperty(FeatureFlag.SOUL_CONTRACT.jsonName(), true);
    return migrated;
  }

  /**
   * Same pattern as the previous step, here turning on SURVEYORS_MONOCLE.
   */
  private static JsonObject migrateEightToNine(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 9);
    final JsonObject features;
    if (migrated.has("features") && migrated.get("features").isJsonObject()) {
      features = migrated.getAsJsonObject("features");
    } else {
      features = new JsonObject();
      migrated.add("features", features);
    }
    features.addProperty(FeatureFlag.SURVEYORS_MONOCLE.jsonName(), true);
    return migrated;
  }

  /**
   * Rewrites search_radius_chunks only when it is a JSON number whose text is exactly 8. Other
   * values are kept, including 8.0 and the string "8". A missing key or a non-object section is
   * left for decode to default or reject.
   */
  private static JsonObject migrateNineToTen(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 10);
    if (migrated.has("surveyors_monocle")
        && migrated.get("surveyors_monocle").isJsonObject()) {
      JsonObject monocle = migrated.getAsJsonObject("surveyors_monocle");
      JsonElement radius = monocle.get("search_radius_chunks");
      if (radius != null
          && radius.isJsonPrimitive()
          && radius.getAsJsonPrimitive().isNumber()
          && "8".equals(radius.getAsString())) {
        monocle.addProperty("search_radius_chunks", 3);
      }
    }
    return migrated;
  }

  /**
   * Same feature-forcing pattern, for CUSTOM_ENCHANTMENTS.
   */
  private static JsonObject migrateTenToEleven(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 11);
    final JsonObject features;
    if (migrated.has("features") && migrated.get("features").isJsonObject()) {
      features = migrated.getAsJsonObject("features");
    } else {
      features = new JsonObject();
      migrated.add("features", features);
    }
    features.addProperty(FeatureFlag.CUSTOM_ENCHANTMENTS.jsonName(), true);
    return migrated;
  }


  /**
   * Same feature-forcing pattern, for GOETY_FOCUSES; this is the last step the loop in migrate
   * knows.
   */
  private static JsonObject migrateElevenToTwelve(JsonObject legacy) {
    JsonObject migrated = legacy.deepCopy();
    migrated.addProperty("schema_version", 12);
    final JsonObject features;
    if (migrated.has("features") && migrated.get("features").isJsonObject()) {
      features = migrated.getAsJsonObject("features");
    } else {
      features = new JsonObject();
      migrated.add("features", features);
    }
    features.addProperty(FeatureFlag.GOETY_FOCUSES.jsonName(), true);
    return migrated;
  }

  /**
   * Each entry must be a JSON number and is read as a float; the index in error messages is
   * 0-based. Any length or range rules come from the ImprovedMobsSettings constructor, whose
   * IllegalArgumentException message is passed on unchanged inside a ConfigurationException.
   */
  private static ServerConfig.ImprovedMobsSettings parseImprovedMobsSettings(
      JsonElement element) throws ConfigurationException {
    if (!element.isJsonArray()) {
      throw new ConfigurationException(
          "server configuration.improved_mobs.rank_difficulties must be an array.");
    }
    JsonArray values = element.getAsJsonArray();
    ArrayList<Float> parsed = new ArrayList<>();
    for (int index = 0; index < values.size(); index++) {
      JsonElement value = values.get(index);
      if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
        throw new ConfigurationException(
            "server configuration.improved_mobs.rank_difficulties["
                + index
                + "] must be a number.");
      }
      // A NumberFormatException from Gson's conversion gets the same message as a non-number
      // entry, so callers see one error form.
      try {
        parsed.add(value.getAsFloat());
      } catch (NumberFormatException exception) {
        throw new ConfigurationException(
            "server configuration.improved_mobs.rank_difficulties["
                + index
                + "] must be a number.",
            exception);
      }
    }
    try {
      return new ServerConfig.ImprovedMobsSettings(parsed);
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }

  /**
   * Each entry must be a whole number that fits an int; length and range rules come from the
   * WeaponLevelingSettings constructor.
   */
  private static ServerConfig.WeaponLevelingSettings parseWeaponLevelingSettings(
      JsonElement element) throws ConfigurationException {
    if (!element.isJsonArray()) {
      throw new ConfigurationException(
          "server configuration.weapon_leveling.rank_level_caps must be an array.");
    }
    JsonArray values = element.getAsJsonArray();
    ArrayList<Integer> parsed = new ArrayList<>();
    for (int index = 0; index < values.size(); index++) {
      JsonElement value = values.get(index);
      if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
        throw new ConfigurationException(
            "server configuration.weapon_leveling.rank_level_caps["
                + index
                + "] must be an integer.");
      }
      try {
        // getAsDouble and getAsInt read the same number, and comparing them detects fractions and
        // int overflow. Example: 2.5 gives 2.5 and 2, so it fails. 3.0 gives 3.0 and 3, so it
        // passes as 3. 3000000000 does not fit an int, so the two reads differ and it fails. 1e400
        // reads as infinity and fails isFinite.
        double numeric = value.getAsDouble();
        int integer = value.getAsInt();
        if (!Double.isFinite(numeric) || numeric != integer) {
          throw new ConfigurationException(
              "server configuration.weapon_leveling.rank_level_caps["
                  + index
                  + "] must be an integer.");
        }
        parsed.add(integer);
      } catch (NumberFormatException exception) {
        throw new ConfigurationException(
            "server configuration.weapon_leveling.rank_level_caps["
                + index
                + "] must be an integer.",
            exception);
      }
    }
    try {
      return new ServerConfig.WeaponLevelingSettings(parsed);
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }

  /**
   * Starts from a copy of the default map, so the file overrides only the rarities it names. Any
   * rarity key is accepted at this level and handed to the ZenithLegalitySettings constructor with
   * the merged map.
   */
  private static ServerConfig.ZenithLegalitySettings parseZenithLegalitySettings(
      JsonElement element) throws ConfigurationException {
    if (!element.isJsonObject()) {
      throw new ConfigurationException(
          "server configuration.zenith_legality.gear_rarity_rank_requirements must be an object.");
    }
    Map<String, Integer> parsed =
        new LinkedHashMap<>(ServerConfig.ZenithLegalitySettings.defaults().gearRarityRankRequirements());
    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
      JsonElement value = entry.getValue();
      if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
        throw new ConfigurationException(
            "server configuration.zenith_legality.gear_rarity_rank_requirements."
                + entry.getKey()
                + " must be an integer.");
      }
      try {
        double numeric = value.getAsDouble();
        int integer = value.getAsInt();
        // Same whole-number test as rank_level_caps: 4.0 is stored as 4, while 4.5 is rejected.
        if (!Double.isFinite(numeric) || numeric != integer) {
          throw new ConfigurationException(
              "server configuration.zenith_legality.gear_rarity_rank_requirements."
                  + entry.getKey()
                  + " must be an integer.");
        }
        parsed.put(entry.getKey(), integer);
      } catch (NumberFormatException exception) {
        throw new ConfigurationException(
            "server configuration.zenith_legality.gear_rarity_rank_requirements."
                + entry.getKey()
                + " must be an integer.",
            exception);
      }
    }
    try {
      return new ServerConfig.ZenithLegalitySettings(parsed);
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }

  /**
   * Only the JSON type is checked here; each quality stays an arbitrary string until the
   * GemSettings constructor sees the whole list.
   */
  private static ServerConfig.GemSettings parseGemSettings(JsonElement element)
      throws ConfigurationException {
    if (!element.isJsonArray()) {
      throw new ConfigurationException("server configuration.gems.rank_maximum_qualities must be an array.");
    }
    JsonArray values = element.getAsJsonArray();
    ArrayList<String> parsed = new ArrayList<>();
    for (int index = 0; index < values.size(); index++) {
      JsonElement value = values.get(index);
      // Numbers and booleans fail even though getAsString could convert them, so 1 must be written
      // as a quoted string.
      if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
        throw new ConfigurationException(
            "server configuration.gems.rank_maximum_qualities["
                + index
                + "] must be an identifier string.");
      }
      parsed.add(value.getAsString());
    }
    try {
      return new ServerConfig.GemSettings(parsed);
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }

  /**
   * Every field falls back to its own default, so an empty object yields the default settings. The
   * two price bounds are read independently; any relation between minimum and maximum is left to
   * the record constructor.
   */
  private static ServerConfig.LibrarianTradeSettings parseLibrarianTradeSettings(
      JsonObject object) throws ConfigurationException {
    rejectUnknownKeys(object, LIBRARIAN_TRADE_KEYS, "server configuration.librarian_trades");
    ServerConfig.LibrarianTradeSettings defaults =
        ServerConfig.LibrarianTradeSettings.defaults();
    boolean allowTreasure = optionalBoolean(
        object,
        "allow_treasure_enchantments",
        defaults.allowTreasureEnchantments(),
        "server configuration.librarian_trades");
    boolean allowCurses = optionalBoolean(
        object,
        "allow_curses",
        defaults.allowCurses(),
        "server configuration.librarian_trades");
    int minimumPrice = optionalInteger(
        object,
        "base_price_minimum",
        defaults.basePriceMinimum(),
        "server configuration.librarian_trades");
    int maximumPrice = optionalInteger(
        object,
        "base_price_maximum",
        defaults.basePriceMaximum(),
        "server configuration.librarian_trades");
    double treasureMultiplier = optionalDouble(
        object,
        "treasure_price_multiplier",
        defaults.treasurePriceMultiplier(),
        "server configuration.librarian_trades");
    Set<String> included = optionalIdentifierSet(
        object,
        "included_enchantments",
        defaults.includedEnchantments(),
        "server configuration.librarian_trades");
    Set<String> excluded = optionalIdentifierSet(
        object,
        "excluded_enchantments",
        defaults.excludedEnchantments(),
        "server configuration.librarian_trades");

    // Unlike the zenith map, a present minimum_villager_levels object replaces the defaults
    // entirely. clear() runs before the entries are added, so {} gives an empty map and an object
    // with one key keeps only that key.
    Map<String, Integer> minimumLevels =
        new LinkedHashMap<>(defaults.minimumVillagerLevels());
    if (object.has("minimum_villager_levels")) {
      JsonElement levelsElement = object.get("minimum_villager_levels");
      if (!levelsElement.isJsonObject()) {
        throw new ConfigurationException(
            "server configuration.librarian_trades.minimum_villager_levels must be an object.");
      }
      minimumLevels.clear();
      for (Map.Entry<String, JsonElement> entry :
          levelsElement.getAsJsonObject().entrySet()) {
        if (!entry.getValue().isJsonPrimitive()
            || !entry.getValue().getAsJsonPrimitive().isNumber()) {
          throw new ConfigurationException(
              "server configuration.librarian_trades.minimum_villager_levels."
                  + entry.getKey()
                  + " must be an integer.");
        }
        try {
          double numeric = entry.getValue().getAsDouble();
          int integer = entry.getValue().getAsInt();
          // Same whole-number test as the other integer fields: 2.0 is stored as 2, while 2.5 is
          // rejected.
          if (!Double.isFinite(numeric) || numeric != integer) {
            throw new ConfigurationException(
                "server configuration.librarian_trades.minimum_villager_levels."
                    + entry.getKey()
                    + " must be an integer.");
          }
          minimumLevels.put(entry.getKey(), integer);
        } catch (NumberFormatException exception) {
          throw new ConfigurationException(
              "server configuration.librarian_trades.minimum_villager_levels."
                  + entry.getKey()
                  + " must be an integer.",
              exception);
        }
      }
    }

    try {
      return new ServerConfig.LibrarianTradeSettings(
          allowTreasure,
          allowCurses,
          minimumPrice,
          maximumPrice,
          treasureMultiplier,
          included,
          excluded,
          minimumLevels);
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }


  /**
   * Every field has its own default, and either entity type list replaces its default set
   * wholesale when given. Constructor errors are rewrapped as ConfigurationException.
   */
  private static ServerConfig.SoulContractSettings parseSoulContractSettings(
      JsonObject object) throws ConfigurationException {
    rejectUnknownKeys(object, SOUL_CONTRACT_KEYS, "server configuration.soul_contract");
    ServerConfig.SoulContractSettings defaults = ServerConfig.SoulContractSettings.defaults();
    double protectedHealthFloor = optionalDouble(
        object,
        "protected_health_floor",
        defaults.protectedHealthFloor(),
        "server configuration.soul_contract");
    int recoveryDurationTicks = optionalInteger(
        object,
        "recovery_duration_ticks",
        defaults.recoveryDurationTicks(),
        "server configuration.soul_contract");
    int recoveryAmplifier = optionalInteger(
        object,
        "recovery_amplifier",
        defaults.recoveryAmplifier(),
        "server configuration.soul_contract");
    boolean redirectAggro = optionalBoolean(
        object,
        "redirect_aggro_to_owner",
        defaults.redirectAggroToOwner(),
        "server configuration.soul_contract");
    double maximumDistance = optionalDouble(
        object,
        "aggro_redirect_maximum_distance",
        defaults.aggroRedirectMaximumDistance(),
        "server configuration.soul_contract");
    Set<String> included = optionalIdentifierSet(
        object,
        "included_entity_types",
        defaults.includedEntityTypes(),
        "server configuration.soul_contract");
    Set<String> excluded = optionalIdentifierSet(
        object,
        "excluded_entity_types",
        defaults.excludedEntityTypes(),
        "server configuration.soul_contract");
    try {
      return new ServerConfig.SoulContractSettings(
          protectedHealthFloor,
          recoveryDurationTicks,
          recoveryAmplifier,
          redirectAggro,
          maximumDistance,
          included,
          excluded);
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }


  /**
   * All six values default individually; for example {"maximum_results": 5} changes that one value
   * and keeps the other five defaults.
   */
  private static ServerConfig.SurveyorsMonocleSettings parseSurveyorsMonocleSettings(
      JsonObject object) throws ConfigurationException {
    rejectUnknownKeys(object, SURVEYORS_MONOCLE_KEYS, "server configuration.surveyors_monocle");
    ServerConfig.SurveyorsMonocleSettings defaults =
        ServerConfig.SurveyorsMonocleSettings.defaults();
    try {
      return new ServerConfig.SurveyorsMonocleSettings(
          optionalBoolean(
              object,
              "night_vision",
              defaults.nightVision(),
              "server configuration.surveyors_monocle"),
          optionalInteger(
              object,
              "search_radius_chunks",
              defaults.searchRadiusChunks(),
              "server configuration.surveyors_monocle"),
          optionalInteger(
              object,
              "scan_budget_per_tick",
              defaults.scanBudgetPerTick(),
              "server configuration.surveyors_monocle"),
          optionalInteger(
              object,
              "maximum_results",
              defaults.maximumResults(),
              "server configuration.surveyors_monocle"),
          optionalInteger(
              object,
              "maximum_cache_entries",
              defaults.maximumCacheEntries(),
              "server configuration.surveyors_monocle"),
          optionalInteger(
              object,
              "request_cooldown_ticks",
              defaults.requestCooldownTicks(),
              "server configuration.surveyors_monocle"));
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }


  /**
   * Booleans, one integer interval and two doubles, each defaulting on its own. The double fields
   * also accept integer-form numbers such as 1.
   */
  private static ServerConfig.CustomEnchantmentSettings parseCustomEnchantmentSettings(
      JsonObject object) throws ConfigurationException {
    rejectUnknownKeys(object, CUSTOM_ENCHANTMENT_KEYS, "server configuration.custom_enchantments");
    ServerConfig.CustomEnchantmentSettings defaults =
        ServerConfig.CustomEnchantmentSettings.defaults();
    try {
      return new ServerConfig.CustomEnchantmentSettings(
          optionalBoolean(
              object,
              "apothicary_enabled",
              defaults.apothicaryEnabled(),
              "server configuration.custom_enchantments"),
          optionalInteger(
              object,
              "apothicary_share_interval_ticks",
              defaults.apothicaryShareIntervalTicks(),
              "server configuration.custom_enchantments"),
          optionalBoolean(
              object,
              "subjugation_enabled",
              defaults.subjugationEnabled(),
              "server configuration.custom_enchantments"),
          optionalDouble(
              object,
              "subjugation_chance_per_level",
              defaults.subjugationChancePerLevel(),
              "server configuration.custom_enchantments"),
          optionalBoolean(
              object,
              "soul_sacrifice_enabled",
              defaults.soulSacrificeEnabled(),
              "server configuration.custom_enchantments"),
          optionalDouble(
              object,
              "soul_sacrifice_health_per_soul_per_level",
              defaults.soulSacrificeHealthPerSoulPerLevel(),
              "server configuration.custom_enchantments"));
    } catch (IllegalArgumentException exception) {
      throw new ConfigurationException(exception.getMessage(), exception);
    }
  }

  /**
   * All four toggles default individually. Non-boolean values, including the quoted strings "true"
   * and "false", are rejected by optionalBoolean.
   */
  private static ServerConfig.GoetyFocusSettings parseGoetyFocusSettings(JsonObject object)
      throws ConfigurationException {
    rejectUnknownKeys(object, GOETY_FOCUS_KEYS, "server configuration.goety_focuses");
    ServerConfig.GoetyFocusSettings defaults = ServerConfig.GoetyFocusSettings.defaults();
    return new ServerConfig.GoetyFocusSettings(
        optionalBoolean(
            object,
            "regroup_enabled",
            defaults.regroupEnabled(),
            "server configuration.goety_focuses"),
        optionalBoolean(
            object,
            "half_hearted_enabled",
            defaults.halfHeartedEnabled(),
            "server configuration.goety_focuses"),
        optionalBoolean(
            object,
            "totemic_sacrifice_enabled",
            defaults.totemicSacrificeEnabled(),
            "server configuration.goety_focuses"),
        optionalBoolean(
            object,
            "shared_pain_enabled",
            defaults.sharedPainEnabled(),
            "server configuration.goety_focuses"));
  }

  /**
   * Returns the fallback set itself when the key is absent, but a present empty array yields an
   * empty set, not the default. Duplicates collapse and first-seen order is kept, so ["a","b","a"]
   * becomes a, b.
   */
  private static Set<String> optionalIdentifierSet(
      JsonObject object,
      String key,
      Set<String> fallback,
      String path) throws ConfigurationException {
    if (!object.has(key)) return fallback;
    JsonElement element = object.get(key);
    if (!element.isJsonArray()) {
      throw new ConfigurationException(path + "." + key + " must be an array.");
    }
    Set<String> values = new LinkedHashSet<>();
    JsonArray array = element.getAsJsonArray();
    for (int index = 0; index < array.size(); index++) {
      JsonElement value = array.get(index);
      if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
        throw new ConfigurationException(
            path + "." + key + "[" + index + "] must be a string.");
      }
      values.add(value.getAsString());
    }
    return values;
  }

  /**
   * Absence gives the fallback, but a present key must pass the full requireInteger check, so a
   * null or "5" is an error rather than a default.
   */
  private static int optionalInteger(
      JsonObject object,
      String key,
      int fallback,
      String path) throws ConfigurationException {
    if (!object.has(key)) return fallback;
    return requireInteger(object, key, path);
  }

  /**
   * Any JSON number is accepted, whether written as 1 or 1.5; values are returned as read, with no
   * range check here.
   */
  private static double optionalDouble(
      JsonObject object,
      String key,
      double fallback,
      String path) throws ConfigurationException {
    if (!object.has(key)) return fallback;
    JsonElement element = object.get(key);
    if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
      throw new ConfigurationException(path + "." + key + " must be a number.");
    }
    try {
      return element.getAsDouble();
    } catch (NumberFormatException exception) {
      throw new ConfigurationException(path + "." + key + " must be a number.", exception);
    }
  }

  /**
   * Also reads schema_version. A key whose value is JSON null counts as present and then fails the
   * type check, rather than being reported as missing.
   */
  private static int requireInteger(JsonObject object, String key, String path) throws ConfigurationException {
    if (!object.has(key)) throw new ConfigurationException(path + "." + key + " is required.");
    JsonElement element = object.get(key);
    if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
      throw new ConfigurationException(path + "." + key + " must be an integer.");
    }
    try {
      double numeric = element.getAsDouble();
      int integer = element.getAsInt();
      // Example: 12 passes, and 12.0 passes as 12. 12.5 fails the comparison, and values beyond
      // int range fail because getAsInt does not match the double.
      if (!Double.isFinite(numeric) || numeric != integer) {
        throw new ConfigurationException(path + "." + key + " must be an integer.");
      }
      return integer;
    } catch (NumberFormatException exception) {
      throw new ConfigurationException(path + "." + key + " must be an integer.", exception);
    }
  }

  /**
   * Only JSON true and false pass; 0, 1, null and quoted strings all fail with the path in the
   * message.
   */
  private static boolean optionalBoolean(JsonObject object, String key, boolean fallback, String path) throws ConfigurationException {
    if (!object.has(key)) return fallback;
    JsonElement element = object.get(key);
    if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
      throw new ConfigurationException(path + "." + key + " must be true or false.");
    }
    return element.getAsBoolean();
  }

  /**
   * Stops at the first unknown key in the object's own order, so one run reports only one problem.
   * An empty object always passes.
   */
  private static void rejectUnknownKeys(JsonObject object, Set<String> allowed, String path) throws ConfigurationException {
    for (String key : object.keySet()) {
      if (!allowed.contains(key)) throw new ConfigurationException(path + " contains unknown key '" + key + "'.");
    }
  }

  /**
   * config is the validated result and normalizedJson its canonical encoding. originalVersion is
   * the version read before migration, or 0 when absent, and migrated tells whether any migration
   * step ran.
   */
  public record DecodeResult(
      ServerConfig config,
      String normalizedJson,
      int originalVersion,
      boolean migrated) {}
}
