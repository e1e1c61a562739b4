/*
 * Keeps a contract id and an owner id on each class_1309 and exposes them through
 * SoulContractPetCarrier. They are saved as a nested compound with schema_version 1, and only when
 * both ids are set. Every write records the world's method_8510 value. remove then asks
 * SoulContractManager, passing that value, whether to cancel, and calls afterRemoval when remove
 * returns normally.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.soulcontract.SoulContractManager;
import dev.cydaro.rebalance.soulcontract.SoulContractPetCarrier;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps soul contract data on living entities.
 */
@Mixin(class_1309.class)
abstract class LivingEntityMixin implements SoulContractPetCarrier {
    @Unique
    private static final String CYDARO_SOUL_CONTRACT_NBT = "cydaro_rebalance_soul_contract";

    @Unique
    private UUID cydaroRebalance$soulContractId;
    @Unique
    private UUID cydaroRebalance$soulContractOwnerId;
    /**
     * Long.MIN_VALUE stands for an entity not yet written. MobEntityMixin passes the same value
     * when asking about conversions.
     */
    @Unique
    private long cydaroRebalance$lastContractSerializationTick = Long.MIN_VALUE;

    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void cydaroRebalance$writeSoulContract(class_2487 nbt, CallbackInfo callbackInfo) {
        final class_1309 self = (class_1309) (Object) this;
        // Recorded before the null check, so it updates even when no contract is saved.
        cydaroRebalance$lastContractSerializationTick = self.method_37908().method_8510();
        // A pair with only one id set counts as no contract, and the key is removed.
        if (cydaroRebalance$soulContractId == null || cydaroRebalance$soulContractOwnerId == null) {
            nbt.method_10551(CYDARO_SOUL_CONTRACT_NBT);
            return;
        }

        final class_2487 contract = new class_2487();
        contract.method_10569("schema_version", 1);
        contract.method_25927("contract_id", cydaroRebalance$soulContractId);
        contract.method_25927("owner_id", cydaroRebalance$soulContractOwnerId);
        nbt.method_10566(CYDARO_SOUL_CONTRACT_NBT, contract);
    }

    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void cydaroRebalance$readSoulContract(class_2487 nbt, CallbackInfo callbackInfo) {
        // Clearing first means that a load without a valid compound drops any contract held in
        // memory.
        cydaroRebalance$clearSoulContract();
        // 10 is the compound tag type
        if (!nbt.method_10573(CYDARO_SOUL_CONTRACT_NBT, 10)) {
            return;
        }

        final class_2487 contract = nbt.method_10562(CYDARO_SOUL_CONTRACT_NBT);
        // The version must be 1 and both UUIDs must be present. Otherwise both ids stay null, so a
        // loaded entity never holds just one.
        if (contract.method_10550("schema_version") != 1
                || !contract.method_25928("contract_id")
                || !contract.method_25928("owner_id")) {
            return;
        }

        cydaroRebalance$soulContractId = contract.method_25926("contract_id");
        cydaroRebalance$soulContractOwnerId = contract.method_25926("owner_id");
    }

    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void cydaroRebalance$protectContractRemoval(class_1297.class_5529 reason, CallbackInfo callbackInfo) {
        // Cancelling at HEAD stops remove before any of its own work. The decision rests with
        // SoulContractManager, given the reason and the last serialization tick.
        if (SoulContractManager.shouldCancelRemoval(
                (class_1309) (Object) this,
                reason,
                cydaroRebalance$lastContractSerializationTick)) {
            callbackInfo.cancel();
        }
    }

    @Inject(method = "remove", at = @At("RETURN"))
    private void cydaroRebalance$finishPendingContractDeath(class_1297.class_5529 reason, CallbackInfo callbackInfo) {
        SoulContractManager.afterRemoval((class_1309) (Object) this, reason);
    }

    @Override
    public Optional<UUID> cydaroRebalance$getSoulContractId() {
        return Optional.ofNullable(cydaroRebalance$soulContractId);
    }

    @Override
    public Optional<UUID> cydaroRebalance$getSoulContractOwnerId() {
        return Optional.ofNullable(cydaroRebalance$soulContractOwnerId);
    }

    @Override
    public void cydaroRebalance$setSoulContract(UUID contractId, UUID ownerId) {
        // Either argument may be null. writeSoulContract saves nothing unless both are set.
        cydaroRebalance$soulContractId = contractId;
        cydaroRebalance$soulContractOwnerId = ownerId;
    }

    @Override
    public void cydaroRebalance$clearSoulContract() {
        cydaroRebalance$soulContractId = null;
        cydaroRebalance$soulContractOwnerId = null;
    }

    @Override
    public long cydaroRebalance$getLastContractSerializationTick() {
        return cydaroRebalance$lastContractSerializationTick;
    }
}
