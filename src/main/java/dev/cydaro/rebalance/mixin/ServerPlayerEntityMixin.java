/*
 * Extends the server player with three things. It runs legality checks on the open container after
 * a screen opens and on the whole player before moveToWorld. It keeps a soul contract owner record
 * of a contract id and a pet id, saved to player NBT. During copyFrom it carries that record and
 * the focus sacrifice state from the old player object to the new one. The record is written, read
 * and copied as a pair: a player with only one of the two ids is treated as having no record.
 */
package dev.cydaro.rebalance.mixin;

import dev.cydaro.rebalance.focus.FocusEffectCarrier;
import dev.cydaro.rebalance.legality.AcquisitionPath;
import dev.cydaro.rebalance.legality.StackLegalityRuntime;
import dev.cydaro.rebalance.soulcontract.SoulContractOwnerCarrier;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
abstract class ServerPlayerEntityMixin implements SoulContractOwnerCarrier {

    /**
     * NBT key of the compound that holds the contract record; write and read use only this key.
     */
    @Unique
    private static final String CYDARO_OWNED_SOUL_CONTRACT_NBT = "cydaro_rebalance_owned_soul_contract";

    /**
     * Paired with the contracted pet id below. The setter assigns both together and the clear
     * method nulls both together.
     */
    @Unique
    private UUID cydaroRebalance$ownedSoulContractId;

    @Unique
    private UUID cydaroRebalance$contractedPetId;

    @Inject(method = "openHandledScreen", at = @At("RETURN"))
    private void cydaroRebalance$validateOpenedContainer(
        class_3908 factory,
        CallbackInfoReturnable<OptionalInt> callbackInfo
    ) {
        // The returned OptionalInt is present only when a screen was opened. Only then is the
        // handler in field_7512 checked with the container-open path.
        if (callbackInfo.getReturnValue().isPresent()) {
            var self = (class_3222) (Object) this;
            StackLegalityRuntime.processScreenHandler(
                self.field_7512,
                AcquisitionPath.CONTAINER_OPEN
            );
        }
    }

    /**
     * HEAD placement runs the check on the player's items before any of moveToWorld's own work.
     */
    @Inject(method = "moveToWorld", at = @At("HEAD"))
    private void cydaroRebalance$validateDimensionTransfer(
        class_3218 destination,
        CallbackInfoReturnable<class_1297> callbackInfo
    ) {
        StackLegalityRuntime.processPlayer(
            (class_3222) (Object) this,
            AcquisitionPath.DIMENSION_TRANSFER
        );
    }

    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void cydaroRebalance$writeOwnedSoulContract(
        class_2487 nbt,
        CallbackInfo callbackInfo
    ) {
        // With either id missing, the key is removed rather than written, so a half record is
        // never saved.
        if (cydaroRebalance$ownedSoulContractId == null || cydaroRebalance$contractedPetId == null) {
            nbt.method_10551(CYDARO_OWNED_SOUL_CONTRACT_NBT);
            return;
        }

        class_2487 contract = new class_2487();
        // The read side accepts only version 1. Any other number makes the loaded player have no
        // record.
        contract.method_10569("schema_version", 1);
        contract.method_25927("contract_id", cydaroRebalance$ownedSoulContractId);
        contract.method_25927("pet_id", cydaroRebalance$contractedPetId);
        nbt.method_10566(CYDARO_OWNED_SOUL_CONTRACT_NBT, contract);
    }

    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void cydaroRebalance$readOwnedSoulContract(
        class_2487 nbt,
        CallbackInfo callbackInfo
    ) {
        // Clearing first means a missing, mistyped or rejected tag leaves both ids null instead of
        // keeping earlier values.
        cydaroRebalance$clearOwnedSoulContract();
        // Type 10 is the NBT compound tag type, so a key holding any other tag type counts as
        // absent.
        if (!nbt.method_10573(CYDARO_OWNED_SOUL_CONTRACT_NBT, 10)) {
            return;
        }

        class_2487 contract = nbt.method_10562(CYDARO_OWNED_SOUL_CONTRACT_NBT);
        // Example: a compound with schema_version 2, or one lacking pet_id, returns here and
        // leaves the record cleared.
        if (contract.method_10550("schema_version") != 1
            || !contract.method_25928("contract_id")
            || !contract.method_25928("pet_id")) {
            return;
        }

        cydaroRebalance$ownedSoulContractId = contract.method_25926("contract_id");
        cydaroRebalance$contractedPetId = contract.method_25926("pet_id");
    }

    @Inject(method = "copyFrom", at = @At("TAIL"))
    private void cydaroRebalance$copyOwnedSoulContract(
        class_3222 oldPlayer,
        boolean alive,
        CallbackInfo callbackInfo
    ) {
        // The cast holds because this mixin makes every class_3222 implement
        // SoulContractOwnerCarrier.
        var oldCarrier = (SoulContractOwnerCarrier) oldPlayer;
        Optional<UUID> contractId = oldCarrier.cydaroRebalance$getOwnedSoulContractId();
        Optional<UUID> petId = oldCarrier.cydaroRebalance$getContractedPetId();
        // All or nothing: the new player gets both ids only if the old one had both; otherwise any
        // record on the new player is cleared.
        if (contractId.isPresent() && petId.isPresent()) {
            cydaroRebalance$setOwnedSoulContract(contractId.get(), petId.get());
        } else {
            cydaroRebalance$clearOwnedSoulContract();
        }
    }

    /**
     * The sacrifice stacks and ticks are copied as they stand, whatever the alive flag. The new
     * player continues exactly where the old one left off.
     */
    @Inject(method = "copyFrom", at = @At("TAIL"))
    private void cydaroRebalance$preserveTotemicSacrifice(
        class_3222 oldPlayer,
        boolean alive,
        CallbackInfo callbackInfo
    ) {
        var oldCarrier = (FocusEffectCarrier) oldPlayer;
        var newCarrier = (FocusEffectCarrier) this;
        newCarrier.cydaroRebalance$setSacrificeState(
            oldCarrier.cydaroRebalance$getSacrificeStacks(),
            oldCarrier.cydaroRebalance$getSacrificeTicks()
        );
    }

    @Override
    public Optional<UUID> cydaroRebalance$getOwnedSoulContractId() {
        // This is empty while no contract is set. The pet id getter below follows the same rule.
        return Optional.ofNullable(cydaroRebalance$ownedSoulContractId);
    }

    @Override
    public Optional<UUID> cydaroRebalance$getContractedPetId() {
        return Optional.ofNullable(cydaroRebalance$contractedPetId);
    }

    @Override
    public void cydaroRebalance$setOwnedSoulContract(UUID contractId, UUID petId) {
        cydaroRebalance$ownedSoulContractId = contractId;
        cydaroRebalance$contractedPetId = petId;
    }

    @Override
    public void cydaroRebalance$clearOwnedSoulContract() {
        cydaroRebalance$ownedSoulContractId = null;
        cydaroRebalance$contractedPetId = null;
    }
}
