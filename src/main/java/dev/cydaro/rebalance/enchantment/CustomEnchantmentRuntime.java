/*
 * Registers server event handlers once and implements Apothicary effect sharing and Subjugation
 * mob conversion. A tick counter, reset when the server stops, sets the sharing interval. Each
 * handler reads the active configuration on every call, so setting changes take effect without
 * registering again. Allies come from LoadedAllyTracker, which initialize() sets up first so that
 * its lookups have entries.
 */
package dev.cydaro.rebalance.enchantment;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.compat.goety.GoetyServantBridge;
import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfig;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_4081;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side behavior for the project's own enchantments.
 *
 * <p>Allies are looked up among currently loaded entities only.
 */
public final class CustomEnchantmentRuntime {
    private static final boolean GOETY_LOADED = FabricLoader.getInstance().isModLoaded("goety");

    private static long serverTicks;
    private static boolean initialized;

    private CustomEnchantmentRuntime() {
    }

    /**
     * The synchronized flag check keeps repeated calls from registering every handler a second
     * time.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        LoadedAllyTracker.initialize();
        ServerTickEvents.END_SERVER_TICK.register(CustomEnchantmentRuntime::tickApothicary);
        ServerLivingEntityEvents.AFTER_DEATH.register(CustomEnchantmentRuntime::afterEntityDeath);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> serverTicks = 0L);
        initialized = true;
    }

    public static int levelOnMainHand(class_1309 entity, class_1887 enchantment) {
        return class_1890.method_8225(enchantment, entity.method_6047());
    }

    /** Heals each loaded ally owned by the player, at most by the ally's maximum health. */
    public static void healLoadedAllies(class_3222 owner, double requestedHealing) {
        if (requestedHealing <= 0.0) {
            return;
        }
        for (class_1309 ally : LoadedAllyTracker.ownedBy(owner.method_5667())) {
            // Healing is clamped per ally. If 30 is requested for an ally whose maximum is 20, the
            // ally is healed by 20.
            float healing = (float) Math.min(requestedHealing, ally.method_6063());
            if (healing > 0.0F) {
                ally.method_6025(healing);
            }
        }
    }

    private static void tickApothicary(MinecraftServer server) {
        // The counter advances even while the feature is off, so the sharing phase follows server
        // ticks. With an interval of 40, sharing happens on ticks 40, 80 and so on.
        serverTicks += 1L;
        if (!enabled()) {
            return;
        }
        ServerConfig.CustomEnchantmentSettings settings = ServerConfigManager.active().customEnchantments();
        if (!settings.apothicaryEnabled() || serverTicks % settings.apothicaryShareIntervalTicks() != 0L) {
            return;
        }
        // Only players who pass the alive check and have Apothicary on at least one armor piece
        // share their effects.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!player.method_5805() || !hasApothicary(player)) {
                continue;
            }
            shareBeneficialEffects(player);
        }
    }

    private static boolean hasApothicary(class_3222 player) {
        for (class_1799 armor : player.method_5661()) {
            if (class_1890.method_8225(CydaroEnchantments.APOTHICARY, armor) > 0) {
                return true;
            }
        }
        return false;
    }

    private static void shareBeneficialEffects(class_3222 owner) {
        // Effects in the beneficial category are collected first, and an empty result skips the
        // ally lookup entirely.
        List<class_1293> beneficial = new ArrayList<>();
        for (class_1293 effect : owner.method_6026()) {
            if (effect.method_5579().method_18792() == class_4081.field_18271) {
                beneficial.add(effect);
            }
        }
        if (beneficial.isEmpty()) {
            return;
        }
        for (class_1309 ally : LoadedAllyTracker.ownedBy(owner.method_5667())) {
            for (class_1293 effect : beneficial) {
                // Each ally receives a new effect instance built from the six values of the
                // original, with the owner passed as its source.
                ally.method_37222(new class_1293(
                    effect.method_5579(),
                    effect.method_5584(),
                    effect.method_5578(),
                    effect.method_5591(),
                    effect.method_5581(),
                    effect.method_5592()
                ), owner);
            }
        }
    }

    private static void afterEntityDeath(class_1309 victim, class_1282 source) {
        // Conversion needs the global and Subjugation settings on and Goety loaded. Both
        // damage-source accessors must return the same player. The victim must not already be
        // owned according to the Goety bridge, and its world must be a server world.
        if (!enabled()
            || !ServerConfigManager.active().customEnchantments().subjugationEnabled()
            || !GOETY_LOADED
            || !(source.method_5529() instanceof class_3222 player)
            || source.method_5526() != player
            || GoetyServantBridge.isOwnedEntity(victim)
            || !(victim.method_37908() instanceof class_3218 world)) {
            return;
        }
        int level = levelOnMainHand(player, CydaroEnchantments.SUBJUGATION);
        if (level <= 0) {
            return;
        }
        class_2960 sourceId = class_7923.field_41177.method_10221(victim.method_5864());
        // The resolver returns the first registered candidate id, and a mob with no candidate is
        // never converted.
        class_1299<?> servantType = SubjugationServantResolver.resolve(sourceId).orElse(null);
        if (servantType == null) {
            return;
        }
        double chance = CustomEnchantmentMath.subjugationChance(
            level,
            ServerConfigManager.active().customEnchantments().subjugationChancePerLevel()
        );
        // With level 2 at 0.1 per level the chance is 0.2, so a roll of 0.15 converts the victim
        // and a roll of 0.2 does not.
        if (chance <= 0.0 || victim.method_6051().method_43058() >= chance) {
            return;
        }
        class_1297 created = servantType.method_5883(world);
        if (!(created instanceof class_1308 servant)) {
            return;
        }
        // The servant takes the coordinates and angles read from the victim before it is
        // initialized.
        servant.method_5808(
            victim.method_23317(),
            victim.method_23318(),
            victim.method_23321(),
            victim.method_36454(),
            victim.method_36455()
        );
        servant.method_5943(world, world.method_8404(victim.method_24515()), class_3730.field_16471, null, null);
        // If the bridge refuses ownership, the servant is discarded before it is ever added to the
        // world.
        if (!GoetyServantBridge.makePermanentServant(servant, player)) {
            servant.method_31472();
            return;
        }
        servant.method_5980(null);
        servant.method_5971();
        if (victim.method_16914()) {
            // Carry over the victim's custom name and its visibility.
            servant.method_5665(victim.method_5797());
            servant.method_5880(victim.method_5807());
        }
        // The debug line is logged only when the world accepts the new entity.
        if (world.method_8649(servant)) {
            CydaroZenithRebalance.LOGGER.debug(
                "Subjugation converted {} into owned servant {} for {} at level {}.",
                sourceId,
                class_7923.field_41177.method_10221(servantType),
                player.method_7334().getName(),
                level
            );
        }
    }

    private static boolean enabled() {
        return ServerConfigManager.active().isEnabled(FeatureFlag.CUSTOM_ENCHANTMENTS);
    }
}
