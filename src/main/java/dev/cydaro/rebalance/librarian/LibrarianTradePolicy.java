/*
 * Decides which enchantments a librarian book offer may carry and what it costs. candidates sorts
 * the enchantment registry's ids and filters them through isAllowed, so the same registry, config
 * and level give the same ordered list. price derives a repeatable base from the villager UUID,
 * slot and enchantment id, then scales it for treasure picks.
 */
package dev.cydaro.rebalance.librarian;

import dev.cydaro.rebalance.config.ServerConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class LibrarianTradePolicy {
    private LibrarianTradePolicy() {
    }

    public static List<class_2960> candidates(int villagerLevel, ServerConfig.LibrarianTradeSettings settings) {
        return class_7923.field_41176.method_10235().stream()
                .sorted()
                .filter(id -> isAllowed(id, villagerLevel, settings))
                .toList();
    }

    public static boolean isAllowed(class_2960 enchantmentId, int villagerLevel, ServerConfig.LibrarianTradeSettings settings) {
        class_1887 enchantment = class_7923.field_41176.method_10223(enchantmentId);
        // The id must give a non-null entry and also pass method_10250 before any rule is checked.
        if (enchantment == null || !class_7923.field_41176.method_10250(enchantmentId)) {
            return false;
        }

        String id = enchantmentId.toString();
        // Every condition must hold: the three enchantment level checks, the treasure and curse
        // switches unless the config allows them, the explicit allow list, the exclude list, and
        // the per-id minimum villager level.
        return enchantment.method_25949()
                && enchantment.method_8187() <= 1
                && enchantment.method_8183() >= 1
                && (settings.allowTreasureEnchantments() || !enchantment.method_8193())
                && (settings.allowCurses() || !enchantment.method_8195())
                && settings.explicitlyAllows(id)
                && !settings.excludes(id)
                && villagerLevel >= settings.minimumLevelFor(id);
    }

    public static int price(
            UUID villagerUuid,
            int slotIndex,
            class_2960 enchantmentId,
            boolean treasure,
            ServerConfig.LibrarianTradeSettings settings
    ) {
        // The range is inclusive, so a minimum of 10 and a maximum of 20 give 11 possible bases.
        int span = settings.basePriceMaximum() - settings.basePriceMinimum() + 1;
        // Deterministic seed per villager, slot and enchantment, scrambled with a SplitMix64-style finalizer.
        long seed = villagerUuid.getMostSignificantBits()
                ^ Long.rotateLeft(villagerUuid.getLeastSignificantBits(), 17)
                ^ ((long) slotIndex * 0x9E3779B97F4A7C15L)
                ^ enchantmentId.toString().hashCode();
        seed ^= seed >>> 30;
        seed *= 0xBF58476D1CE4E5B9L;
        seed ^= seed >>> 27;
        seed *= 0x94D049BB133111EBL;
        seed ^= seed >>> 31;

        // floorMod keeps the offset in 0..span-1 even for a negative seed, so the base stays
        // within the configured bounds.
        int base = settings.basePriceMinimum() + Math.floorMod(seed, span);
        double adjusted = treasure ? base * settings.treasurePriceMultiplier() : base;
        // The price is rounded up and then clamped to 1..MAXIMUM_EMERALD_PRICE. For example, base
        // 15 with a treasure multiplier of 1.5 gives 22.5, which becomes 23.
        return Math.min(ServerConfig.LibrarianTradeSettings.MAXIMUM_EMERALD_PRICE, Math.max(1, (int) Math.ceil(adjusted)));
    }
}
