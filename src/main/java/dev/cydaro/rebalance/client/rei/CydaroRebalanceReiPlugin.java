/*
 * Shapes REI's client view to the rebalance features. Item entries that the item policy hides are
 * removed, and visibility predicates hide librarian enchanted-book trade displays, gem-upgrade
 * displays and gem cutting displays, each under its own feature-flag condition. When the goety and
 * goety_rei mods are loaded and both gem flags are on, it reads the current world's recipes. For
 * every ritual recipe that maps to a gem-upgrade transition, it adds one ritual display per gem
 * whose rarity range covers that transition.
 */
package dev.cydaro.rebalance.client.rei;

import com.Polarice3.Goety.common.crafting.RitualRecipe;

import dev.architectury.event.EventResult;
import dev.cydaro.rebalance.client.ClientConfigurationState;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.gem.GemNbtNormalizer;
import dev.cydaro.rebalance.gem.GemUpgradePolicy;
import dev.shadowsoffire.apotheosis.adventure.compat.GemCuttingDisplay;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import review.goetyrei.display.RitualDisplay;
import review.goetyrei.ritual.GoetyRitualRecipe;

@Environment(EnvType.CLIENT)
public final class CydaroRebalanceReiPlugin implements REIClientPlugin {
    @Override
    public void registerEntries(EntryRegistry registry) {
        // Uses the same predicate as ReiPolicyRefresh.refresh, so the first registration and later
        // refreshes hide the same entries.
        registry.removeEntryIf(ReiPolicyRefresh::shouldHide);
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        // Returning interruptFalse hides the display and stops further predicates, while pass
        // leaves the decision to others. The flag is read on each evaluation.
        registry.registerVisibilityPredicate((category, display) ->
                ClientConfigurationState.isEnabled(FeatureFlag.LIBRARIAN_TRADES)
                        && isRoughlyEnoughTradesRandomLibrarianBookDisplay(display)
                        ? EventResult.interruptFalse()
                        : EventResult.pass());

        registry.registerVisibilityPredicate((category, display) -> {
            // A display is hidden when its location maps to a gem-upgrade transition and either of
            // the two gem flags is off.
            return (!ClientConfigurationState.isEnabled(FeatureFlag.GOETY_GEM_RITUALS)
                    || !ClientConfigurationState.isEnabled(FeatureFlag.GEM_RULES))
                    && display.getDisplayLocation()
                    .flatMap(GemUpgradePolicy::transitionFor)
                    .isPresent()
                    ? EventResult.interruptFalse()
                    : EventResult.pass();
        });
        // Registered only when the "zenith" mod is loaded. With gem rules on, every
        // GemCuttingDisplay is hidden.
        if (FabricLoader.getInstance().isModLoaded("zenith")) {
            registry.registerVisibilityPredicate((category, display) ->
                    ClientConfigurationState.isEnabled(FeatureFlag.GEM_RULES)
                            && display instanceof GemCuttingDisplay
                            ? EventResult.interruptFalse()
                            : EventResult.pass());
        }
        // These flags are read once, at display registration, unlike the predicates above, which
        // check them every time they run.
        if (!FabricLoader.getInstance().isModLoaded("goety")
                || !FabricLoader.getInstance().isModLoaded("goety_rei")
                || !ClientConfigurationState.isEnabled(FeatureFlag.GOETY_GEM_RITUALS)
                || !ClientConfigurationState.isEnabled(FeatureFlag.GEM_RULES)) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Without a loaded world there are no recipes to read, so no ritual displays are
        // generated.
        if (client.field_1687 == null) {
            return;
        }
        for (class_1860<?> vanillaRecipe : client.field_1687.method_8433().method_8126()) {
            // Only ritual recipes whose id maps to a transition produce displays. All other
            // recipes are skipped.
            if (!(vanillaRecipe instanceof RitualRecipe ritualRecipe)) {
                continue;
            }
            GemUpgradePolicy.Transition transition = GemUpgradePolicy
                    .transitionFor(vanillaRecipe.method_8114())
                    .orElse(null);
            if (transition == null) {
                continue;
            }
            // Gems come sorted by id, so the displays are added in a stable order.
            for (Gem gem : compatibleGems(transition)) {
                class_2960 gemId = gem.getId();
                // The id joins recipe path, gem namespace and gem path. For example, recipe "a/b"
                // with gem "x:y" becomes cydaro_rebalance:a/b/x/y, which is unique for each
                // pair.
                class_2960 displayId = new class_2960("cydaro_rebalance",
                        vanillaRecipe.method_8114().method_12832() + "/"
                                + gemId.method_12836() + "/" + gemId.method_12832());
                // The input is the gem at the source quality and the output is the same gem at the
                // target quality. Cost, duration and craft type come from the original ritual, and
                // the ingredient list is copied into an unmodifiable list.
                GoetyRitualRecipe displayRecipe = new GoetyRitualRecipe(
                        displayId,
                        new class_2960("goety", "craft"),
                        class_1856.method_8101(representativeGem(gemId, transition.sourceQualityId())),
                        ritualRecipe.getCraftType(),
                        ritualRecipe.getSoulCost(),
                        ritualRecipe.getDuration(),
                        null,
                        0,
                        List.copyOf(vanillaRecipe.method_8117()),
                        representativeGem(gemId, transition.targetQualityId()),
                        List.of()
                );
                registry.add(new RitualDisplay(displayRecipe));
            }
        }
    }

    private static boolean isRoughlyEnoughTradesRandomLibrarianBookDisplay(Display display) {
        // Matched by class name, so this class needs no compile-time link to that optional display
        // type.
        if (!display.getClass().getName().equals("griglog.ret.villager_trades.TradesDisplay")) {
            return false;
        }
        // The trades display type is optional, so its profession key is read reflectively.
        try {
            // A missing method or a call that throws counts as a non-librarian display, through
            // the catch below.
            Object professionKey = display.getClass().getMethod("getProfNameKey").invoke(display);
            // Any key containing "librarian" as a substring matches, and a non-String key does
            // not.
            if (!(professionKey instanceof String key) || !key.contains("librarian")) {
                return false;
            }
        } catch (ReflectiveOperationException exception) {
            return false;
        }
        // True only if some output entry is an item stack of class_1802.field_8598.
        return display.getOutputEntries().stream()
                .flatMap(Collection::stream)
                .map(EntryStack::getValue)
                .anyMatch(value -> value instanceof class_1799 stack && stack.method_31574(class_1802.field_8598));
    }

    private static List<Gem> compatibleGems(GemUpgradePolicy.Transition transition) {
        // Quality ids are parsed as identifiers. If either lookup is null, no gem qualifies and no
        // displays are made.
        LootRarity source = RarityRegistry.INSTANCE.getValue(new class_2960(transition.sourceQualityId()));
        LootRarity target = RarityRegistry.INSTANCE.getValue(new class_2960(transition.targetQualityId()));
        if (source == null || target == null) {
            return List.of();
        }
        return GemRegistry.INSTANCE.getValues().stream()
                .filter(Objects::nonNull)
                .filter(gem -> gem.getId() != null)
                .filter(gem -> gem.getMinRarity().ordinal() <= source.ordinal())
                .filter(gem -> gem.getMaxRarity().ordinal() >= target.ordinal())
                .sorted(Comparator.comparing(gem -> gem.getId().toString()))
                .toList();
    }

    private static class_1799 representativeGem(class_2960 gemId, String qualityId) {
        // Builds a fresh stack of the item registered under GemNbtNormalizer.ZENITH_GEM_ITEM. It
        // writes the gem id as "gem" and the quality as "rarity" inside an "affix_data" compound.
        class_1799 gem = new class_1799(class_7923.field_41178.method_10223(GemNbtNormalizer.ZENITH_GEM_ITEM));
        class_2487 root = gem.method_7948();
        root.method_10582("gem", gemId.toString());
        class_2487 affixData = new class_2487();
        affixData.method_10582("rarity", qualityId);
        root.method_10566("affix_data", affixData);
        return gem;
    }
}
