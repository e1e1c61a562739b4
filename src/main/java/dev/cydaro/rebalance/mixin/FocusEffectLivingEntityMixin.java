/*
 * Adds seven focus-effect fields to each class_1309 and exposes them through FocusEffectCarrier.
 * FocusEffectRuntime.tick runs at the end of every entity tick. The state is saved as one nested
 * compound carrying schema_version 1. On load, every field is first reset and then restored
 * through the clamping setters, so out-of-range saved values come back inside their bounds.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.focus.FocusEffectCarrier;
import dev.cydaro.rebalance.focus.FocusEffectRuntime;

import net.minecraft.class_1309;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
abstract class FocusEffectLivingEntityMixin implements FocusEffectCarrier {
    @Unique
    private static final String CYDARO_FOCUS_EFFECTS_NBT = "cydaro_rebalance_focus_effects";

    @Unique private int cydaroRebalance$reviveCharges;
    @Unique private int cydaroRebalance$reviveTicks;
    @Unique private float cydaroRebalance$reviveHealthReference;
    @Unique private int cydaroRebalance$sharedPainResistanceTicks;
    @Unique private int cydaroRebalance$sacrificeStacks;
    @Unique private int cydaroRebalance$sacrificeTicks;
    @Unique private int cydaroRebalance$sharedPainVulnerabilityTicks;

    @Inject(method = "tick", at = @At("TAIL"))
    private void cydaroRebalance$tickFocusEffects(CallbackInfo callbackInfo) {
        FocusEffectRuntime.tick((class_1309) (Object) this);
    }

    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void cydaroRebalance$writeFocusEffects(class_2487 nbt, CallbackInfo callbackInfo) {
        // With no timer running, the key is removed instead of written. Charges, stacks and the
        // health reference are then lost even if non-zero. Example: 2 revive charges with 0 revive
        // ticks and no other timer save nothing, so a reload gives 0 charges.
        if (!cydaroRebalance$hasSavedState()) {
            nbt.method_10551(CYDARO_FOCUS_EFFECTS_NBT);
            return;
        }
        final class_2487 effects = new class_2487();
        // readFocusEffects accepts only version 1.
        effects.method_10569("schema_version", 1);
        effects.method_10569("revive_charges", cydaroRebalance$reviveCharges);
        effects.method_10569("revive_ticks", cydaroRebalance$reviveTicks);
        effects.method_10548("revive_health_reference", cydaroRebalance$reviveHealthReference);
        effects.method_10569("shared_pain_resistance_ticks", cydaroRebalance$sharedPainResistanceTicks);
        effects.method_10569("sacrifice_stacks", cydaroRebalance$sacrificeStacks);
        effects.method_10569("sacrifice_ticks", cydaroRebalance$sacrificeTicks);
        effects.method_10569("shared_pain_vulnerability_ticks", cydaroRebalance$sharedPainVulnerabilityTicks);
        nbt.method_10566(CYDARO_FOCUS_EFFECTS_NBT, effects);
    }

    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void cydaroRebalance$readFocusEffects(class_2487 nbt, CallbackInfo callbackInfo) {
        // Clearing comes first. An nbt without the key, with a non-compound value, or with another
        // version therefore leaves every effect at zero rather than keeping earlier values.
        cydaroRebalance$clearFocusEffects();
        // 10 is the compound tag type
        if (!nbt.method_10573(CYDARO_FOCUS_EFFECTS_NBT, 10)) {
            return;
        }
        final class_2487 effects = nbt.method_10562(CYDARO_FOCUS_EFFECTS_NBT);
        // Any version other than 1 leaves all fields at their cleared values.
        if (effects.method_10550("schema_version") != 1) {
            return;
        }
        // Values go through the setters so clamping applies. Ticks survive only when the matching
        // charge or stack count is above zero.
        cydaroRebalance$setReviveState(effects.method_10550("revive_charges"), effects.method_10550("revive_ticks"));
        cydaroRebalance$setReviveHealthReference(effects.method_10583("revive_health_reference"));
        cydaroRebalance$setSharedPainResistanceTicks(effects.method_10550("shared_pain_resistance_ticks"));
        cydaroRebalance$setSacrificeState(effects.method_10550("sacrifice_stacks"), effects.method_10550("sacrifice_ticks"));
        cydaroRebalance$setSharedPainVulnerabilityTicks(effects.method_10550("shared_pain_vulnerability_ticks"));
    }

    @Unique
    private boolean cydaroRebalance$hasSavedState() {
        // Only the four tick counters decide whether anything is saved. Charges, stacks and the
        // health reference alone do not.
        return cydaroRebalance$reviveTicks > 0
                || cydaroRebalance$sharedPainResistanceTicks > 0
                || cydaroRebalance$sacrificeTicks > 0
                || cydaroRebalance$sharedPainVulnerabilityTicks > 0;
    }

    @Unique
    private void cydaroRebalance$clearFocusEffects() {
        cydaroRebalance$reviveCharges = 0;
        cydaroRebalance$reviveTicks = 0;
        cydaroRebalance$reviveHealthReference = 0.0F;
        cydaroRebalance$sharedPainResistanceTicks = 0;
        cydaroRebalance$sacrificeStacks = 0;
        cydaroRebalance$sacrificeTicks = 0;
        cydaroRebalance$sharedPainVulnerabilityTicks = 0;
    }

    @Override public int cydaroRebalance$getReviveCharges() { return cydaroRebalance$reviveCharges; }

    @Override public int cydaroRebalance$getReviveTicks() { return cydaroRebalance$reviveTicks; }

    @Override
    public void cydaroRebalance$setReviveState(int charges, int ticks) {
        // Charges are clamped to 0..MAXIMUM_REVIVE_CHARGES and ticks to 0..REVIVE_DURATION_TICKS.
        // Zero charges force zero ticks. Example: charges -3 and ticks 50 give 0 and 0.
        cydaroRebalance$reviveCharges = Math.max(0, Math.min(FocusEffectRuntime.MAXIMUM_REVIVE_CHARGES, charges));
        cydaroRebalance$reviveTicks = cydaroRebalance$reviveCharges == 0 ? 0 : Math.max(0, Math.min(FocusEffectRuntime.REVIVE_DURATION_TICKS, ticks));
    }

    @Override
    public float cydaroRebalance$getReviveHealthReference() { return cydaroRebalance$reviveHealthReference; }

    @Override
    public void cydaroRebalance$setReviveHealthReference(float health) {
        // NaN, infinities and negatives all become 0. Example: -4.5 gives 0.0, while 12.0 stays
        // 12.0.
        cydaroRebalance$reviveHealthReference = Float.isFinite(health) ? Math.max(0.0F, health) : 0.0F;
    }

    @Override
    public int cydaroRebalance$getSharedPainResistanceTicks() { return cydaroRebalance$sharedPainResistanceTicks; }

    @Override
    public void cydaroRebalance$setSharedPainResistanceTicks(int ticks) {
        // Clamped to 0..SHARED_PAIN_DURATION_TICKS, the same bound the vulnerability setter uses.
        cydaroRebalance$sharedPainResistanceTicks = Math.max(0, Math.min(FocusEffectRuntime.SHARED_PAIN_DURATION_TICKS, ticks));
    }

    @Override public int cydaroRebalance$getSacrificeStacks() { return cydaroRebalance$sacrificeStacks; }

    @Override public int cydaroRebalance$getSacrificeTicks() { return cydaroRebalance$sacrificeTicks; }

    @Override
    public void cydaroRebalance$setSacrificeState(int stacks, int ticks) {
        // Same rule as setReviveState: stacks clamp to 0..MAXIMUM_SACRIFICE_STACKS, and ticks are
        // zeroed when no stack remains.
        cydaroRebalance$sacrificeStacks = Math.max(0, Math.min(FocusEffectRuntime.MAXIMUM_SACRIFICE_STACKS, stacks));
        cydaroRebalance$sacrificeTicks = cydaroRebalance$sacrificeStacks == 0 ? 0 : Math.max(0, Math.min(FocusEffectRuntime.SACRIFICE_DURATION_TICKS, ticks));
    }

    @Override
    public int cydaroRebalance$getSharedPainVulnerabilityTicks() {
        return cydaroRebalance$sharedPainVulnerabilityTicks;
    }

    @Override
    public void cydaroRebalance$setSharedPainVulnerabilityTicks(int ticks) {
        cydaroRebalance$sharedPainVulnerabilityTicks = Math.max(0, Math.min(FocusEffectRuntime.SHARED_PAIN_DURATION_TICKS, ticks));
    }
}
