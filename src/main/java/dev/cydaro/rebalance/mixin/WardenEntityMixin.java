/*
 * Passes warden anger and targeting through SoulContractManager.redirectAggroTarget at four
 * points. increaseAngerAt and updateAttackTarget are intercepted at HEAD. getPrimeSuspect and
 * getTarget have their return values filtered. When the redirect returns the very same object, the
 * original behaviour stands. Otherwise the HEAD hooks first call method_42211 on the original
 * target, then apply the anger or attack target to the redirected entity. If the redirect returns
 * null, they forget the two attack memories instead. Finally they cancel the original call.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.soulcontract.SoulContractManager;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_4140;
import net.minecraft.class_7260;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_7260.class)
abstract class WardenEntityMixin {

    @Inject(method = "increaseAngerAt(Lnet/minecraft/entity/Entity;IZ)V", at = @At("HEAD"), cancellable = true)
    private void cydaroRebalance$redirectContractPetAnger(
        class_1297 target,
        int amount,
        boolean playListeningSound,
        CallbackInfo callback
    ) {
        var warden = (class_7260) (Object) this;
        class_1297 redirected = SoulContractManager.redirectAggroTarget(warden, target);
        // Reference comparison: only a different object returned by redirectAggroTarget triggers
        // the rerouting.
        if (redirected == target) {
            return;
        }

        // method_42211 is applied to the original target before anything is applied to the
        // replacement.
        if (target != null) {
            warden.method_42211(target);
        }
        if (redirected != null) {
            // The original amount and sound flag are passed on to the redirected entity. Nothing
            // is applied to the original target.
            warden.method_42212(redirected, amount, playListeningSound);
        } else {
            forgetAttackTargets(warden);
        }
        // Cancelling stops increaseAngerAt from also running on the original target.
        callback.cancel();
    }

    @Inject(method = "updateAttackTarget", at = @At("HEAD"), cancellable = true)
    private void cydaroRebalance$redirectContractPetAttackTarget(
        class_1309 target,
        CallbackInfo callback
    ) {
        var warden = (class_7260) (Object) this;
        class_1309 redirected = SoulContractManager.redirectAggroTarget(warden, target);
        // Same rerouting as above for the attack target. A null redirect clears the memories
        // rather than setting a target.
        if (redirected == target) {
            return;
        }

        if (target != null) {
            warden.method_42211(target);
        }
        if (redirected != null) {
            warden.method_43274(redirected);
        } else {
            forgetAttackTargets(warden);
        }
        // Cancelling keeps updateAttackTarget from setting the original target after the
        // rerouting.
        callback.cancel();
    }

    @Inject(method = "getPrimeSuspect", at = @At("RETURN"), cancellable = true)
    private void cydaroRebalance$redirectStoredContractPetSuspect(
        CallbackInfoReturnable<Optional<class_1309>> callback
    ) {
        Optional<class_1309> suspect = callback.getReturnValue();
        // An empty suspect is left as returned; the redirect is not consulted.
        if (suspect.isEmpty()) {
            return;
        }

        var warden = (class_7260) (Object) this;
        class_1309 redirected = SoulContractManager.redirectAggroTarget(warden, suspect.get());
        if (redirected != suspect.get()) {
            // A null redirect turns a present suspect into an empty Optional.
            callback.setReturnValue(Optional.ofNullable(redirected));
        }
    }

    @Inject(method = "getTarget", at = @At("RETURN"), cancellable = true)
    private void cydaroRebalance$redirectStoredContractPetAttackTarget(
        CallbackInfoReturnable<class_1309> callback
    ) {
        var warden = (class_7260) (Object) this;
        class_1309 target = callback.getReturnValue();
        // A null return value is still passed to redirectAggroTarget, and its answer replaces the
        // result only when it is a different reference.
        class_1309 redirected = SoulContractManager.redirectAggroTarget(warden, target);
        if (redirected != target) {
            callback.setReturnValue(redirected);
        }
    }

    /**
     * Erases the two memory entries named by the class_4140 constants from method_18868(). A null
     * redirect uses this instead of choosing a new target.
     */
    private static void forgetAttackTargets(class_7260 warden) {
        warden.method_18868().method_18875(class_4140.field_22355);
        warden.method_18868().method_18875(class_4140.field_38108);
    }
}
