/*
 * Registers three enchantments through static field initializers, so registration happens when the
 * class first loads. initialize() itself only logs, and calling it forces that load. Apothicary is
 * a single-level armor enchantment. The other two are main-hand weapon enchantments with five
 * levels and power rising with level. Every availability override asks enabled(Kind), which reads
 * the live configuration, so switching a feature off hides its enchantment without unregistering
 * it.
 */
package dev.cydaro.rebalance.enchantment;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;

import net.minecraft.class_1304;
import net.minecraft.class_1886;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Registers the project's custom enchantments.
 */
public final class CydaroEnchantments {
    public static final class_2960 APOTHICARY_ID =
        new class_2960("cydaro_rebalance", "apothicary");
    public static final class_2960 SUBJUGATION_ID =
        new class_2960("cydaro_rebalance", "subjugation");
    public static final class_2960 SOUL_SACRIFICE_ID =
        new class_2960("cydaro_rebalance", "soul_sacrifice");

    /**
     * These slot arrays are declared before the registered fields because the constructors read
     * them during static initialization. Moving the arrays below those fields would pass null to
     * the constructors.
     */
    private static final class_1304[] ARMOR_SLOTS = {
        class_1304.field_6169,
        class_1304.field_6174,
        class_1304.field_6172,
        class_1304.field_6166
    };
    private static final class_1304[] MAIN_HAND_SLOT = {class_1304.field_6173};

    public static final class_1887 APOTHICARY = class_2378.method_10230(
        class_7923.field_41176, APOTHICARY_ID, new ApothicaryEnchantment()
    );
    public static final class_1887 SUBJUGATION = class_2378.method_10230(
        class_7923.field_41176,
        SUBJUGATION_ID,
        new LeveledWeaponEnchantment(class_1887.class_1888.field_9088, 8, Kind.SUBJUGATION)
    );
    public static final class_1887 SOUL_SACRIFICE = class_2378.method_10230(
        class_7923.field_41176,
        SOUL_SACRIFICE_ID,
        new LeveledWeaponEnchantment(class_1887.class_1888.field_9091, 12, Kind.SOUL_SACRIFICE)
    );

    private CydaroEnchantments() {
    }

    public static void initialize() {
        CydaroZenithRebalance.LOGGER.info(
            "Registered custom enchantments {}, {}, and {}.",
            APOTHICARY_ID,
            SUBJUGATION_ID,
            SOUL_SACRIFICE_ID
        );
    }

    private static final class ApothicaryEnchantment extends class_1887 {
        private ApothicaryEnchantment() {
            super(class_1887.class_1888.field_9088, class_1886.field_9068, ARMOR_SLOTS);
        }

        @Override
        public int method_8182(int level) {
            // Apothicary accepts the fixed power range of 20 to 50 at any level.
            return 20;
        }

        @Override
        public int method_20742(int level) {
            return 50;
        }

        @Override
        public int method_8183() {
            return 1;
        }

        @Override
        public boolean method_25950() {
            return enabled(Kind.APOTHICARY);
        }

        @Override
        public boolean method_25949() {
            return enabled(Kind.APOTHICARY);
        }
    }

    private static final class LeveledWeaponEnchantment extends class_1887 {
        private final int basePower;
        private final Kind kind;

        private LeveledWeaponEnchantment(class_1887.class_1888 rarity, int basePower, Kind kind) {
            super(rarity, class_1886.field_9074, MAIN_HAND_SLOT);
            this.basePower = basePower;
            this.kind = kind;
        }

        @Override
        public int method_8182(int level) {
            // Power starts at basePower and rises by 8 per level above 1. For Subjugation at level
            // 3 that is 8 + 2*8 = 24, with an upper bound of 44. Levels of 0 or below count as
            // level 1.
            return basePower + Math.max(0, level - 1) * 8;
        }

        @Override
        public int method_20742(int level) {
            return method_8182(level) + 20;
        }

        @Override
        public int method_8183() {
            return 5;
        }

        @Override
        public boolean method_25950() {
            return enabled(kind);
        }

        @Override
        public boolean method_25949() {
            return enabled(kind);
        }
    }

    /**
     * The global feature flag is checked first, then the setting for the kind. The switch covers
     * every Kind value, so it needs no default branch.
     */
    private static boolean enabled(Kind kind) {
        if (!ServerConfigManager.active().isEnabled(FeatureFlag.CUSTOM_ENCHANTMENTS)) {
            return false;
        }
        ServerConfig.CustomEnchantmentSettings settings =
            ServerConfigManager.active().customEnchantments();
        return switch (kind) {
            case APOTHICARY -> settings.apothicaryEnabled();
            case SUBJUGATION -> settings.subjugationEnabled();
            case SOUL_SACRIFICE -> settings.soulSacrificeEnabled();
        };
    }

    private enum Kind {
        APOTHICARY,
        SUBJUGATION,
        SOUL_SACRIFICE
    }
}
