/*
 * Registers the operator command tree under /cydaro_rebalance soul_contract and maps each branch
 * to a handler that calls SoulContractManager and reports the result. The inspect branch looks up
 * a contract by owner player or by pet entity, or lists every contract. The repair branch takes an
 * owner and then a pet. The force_remove branch deletes a contract found by owner, pet or contract
 * UUID. Each handler returns 1 on success and 0 when nothing matched or the target was rejected,
 * except inspect all, which returns the contract count. Failures go through method_9213.
 * Successful repairs and removals pass true to method_9226, while inspections pass false.
 */
package dev.cydaro.rebalance.soulcontract;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.cydaro.rebalance.config.FeatureFlag;
import dev.cydaro.rebalance.config.ServerConfigManager;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5242;

final class SoulContractCommands {
    private SoulContractCommands() {
    }

    /**
     * The tree is rebuilt inside the callback each time commands are registered, so no builder is
     * shared between registrations.
     */
    static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> {
            final LiteralArgumentBuilder<class_2168> inspect = class_2170.method_9247("inspect");
            inspect.then(class_2170.method_9247("owner").then(class_2170.method_9244("owner", class_2186.method_9305())
                    .executes(context -> inspectOwner(context.getSource(), class_2186.method_9315(context, "owner")))));
            inspect.then(class_2170.method_9247("pet").then(class_2170.method_9244("pet", class_2186.method_9309())
                    .executes(context -> inspectPet(context.getSource(), class_2186.method_9313(context, "pet")))));
            inspect.then(class_2170.method_9247("all").executes(context -> inspectAll(context.getSource())));

            final LiteralArgumentBuilder<class_2168> repair = class_2170.method_9247("repair");
            // repair has no owner or pet literal: the two arguments follow each other, as in
            // "repair <owner> <pet>".
            repair.then(class_2170.method_9244("owner", class_2186.method_9305())
                    .then(class_2170.method_9244("pet", class_2186.method_9309())
                            .executes(context -> repair(context.getSource(), class_2186.method_9315(context, "owner"), class_2186.method_9313(context, "pet")))));

            final LiteralArgumentBuilder<class_2168> forceRemove = class_2170.method_9247("force_remove");
            forceRemove.then(class_2170.method_9247("owner").then(class_2170.method_9244("owner", class_2186.method_9305())
                    .executes(context -> removeOwner(context.getSource(), class_2186.method_9315(context, "owner")))));
            forceRemove.then(class_2170.method_9247("pet").then(class_2170.method_9244("pet", class_2186.method_9309())
                    .executes(context -> removePet(context.getSource(), class_2186.method_9313(context, "pet")))));
            // Contract removal takes a raw UUID argument, so a contract can be removed even when
            // neither its owner nor its pet can be targeted.
            forceRemove.then(class_2170.method_9247("contract").then(class_2170.method_9244("contract_id", class_5242.method_27643())
                    .executes(context -> removeContract(context.getSource(), class_5242.method_27645(context, "contract_id")))));

            // The permission check sits on the root literal, so every subcommand needs level 2.
            dispatcher.register(class_2170.method_9247("cydaro_rebalance").requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("soul_contract").then(inspect).then(repair).then(forceRemove)));
        });
    }

    private static int inspectOwner(final class_2168 source, final class_3222 owner) {
        final Optional<SoulContractRecord> contract = SoulContractManager.findByOwner(source.method_9211(), owner.method_5667());
        // The feature state is reported before the lookup result, so it appears even when the
        // owner has no contract.
        source.method_9226(() -> class_2561.method_43469(
                "command.cydaro_rebalance.soul_contract.feature",
                ServerConfigManager.active().isEnabled(FeatureFlag.SOUL_CONTRACT) ? "enabled" : "disabled"), false);
        if (contract.isEmpty()) {
            source.method_9226(() -> class_2561.method_43469(
                    "command.cydaro_rebalance.soul_contract.no_owner_contract", owner.method_5476()), false);
            return 0;
        }
        describe(source, contract.get());
        return 1;
    }

    private static int inspectPet(final class_2168 source, final class_1297 target) {
        // The entity selector can match non-living entities, which are rejected here before any
        // contract lookup.
        if (!(target instanceof class_1309 pet)) {
            source.method_9213(class_2561.method_43471("command.cydaro_rebalance.soul_contract.not_living"));
            return 0;
        }
        final Optional<SoulContractRecord> contract = SoulContractManager.findByPet(source.method_9211(), pet.method_5667());
        if (contract.isEmpty()) {
            source.method_9226(() -> class_2561.method_43469(
                    "command.cydaro_rebalance.soul_contract.no_pet_contract", pet.method_5476()), false);
            return 0;
        }
        describe(source, contract.get());
        return 1;
    }

    /**
     * Prints a header with the count and the state revision, then one description per contract.
     * Returns the count, so an empty state returns 0.
     */
    private static int inspectAll(final class_2168 source) {
        final SoulContractState.Snapshot snapshot = SoulContractManager.snapshot(source.method_9211());
        source.method_9226(() -> class_2561.method_43469(
                "command.cydaro_rebalance.soul_contract.list", snapshot.contracts().size(), snapshot.revision()), false);
        for (final SoulContractRecord contract : snapshot.contracts()) {
            describe(source, contract);
        }
        // The same snapshot is used for the header and the list, so the count in the header always
        // matches the lines printed.
        return snapshot.contracts().size();
    }

    private static int repair(final class_2168 source, final class_3222 owner, final class_1297 target) {
        if (!(target instanceof class_1309 pet)) {
            source.method_9213(class_2561.method_43471("command.cydaro_rebalance.soul_contract.not_living"));
            return 0;
        }
        // The manager decides ownership and validity; this handler only maps the result to a
        // message.
        final SoulContractManager.RepairResult result = SoulContractManager.repair(source.method_9211(), owner, pet);
        if (result == SoulContractManager.RepairResult.NOT_OWNER) {
            source.method_9213(class_2561.method_43469(
                    "command.cydaro_rebalance.soul_contract.repair_not_owner", owner.method_5476(), pet.method_5476()));
            return 0;
        }
        // Any result other than NOT_OWNER or INVALID_PET is reported as a successful repair.
        if (result == SoulContractManager.RepairResult.INVALID_PET) {
            source.method_9213(class_2561.method_43471("command.cydaro_rebalance.soul_contract.invalid_pet"));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43469(
                "command.cydaro_rebalance.soul_contract.repaired", owner.method_5476(), pet.method_5476()), true);
        return 1;
    }

    private static int removeOwner(final class_2168 source, final class_3222 owner) {
        // The removed record is returned so its contract id can be shown, since the caller knows
        // only the owner.
        final Optional<SoulContractRecord> removed = SoulContractManager.forceRemoveByOwner(source.method_9211(), owner.method_5667());
        if (removed.isEmpty()) {
            source.method_9226(() -> class_2561.method_43469(
                    "command.cydaro_rebalance.soul_contract.no_owner_contract", owner.method_5476()), false);
            return 0;
        }
        source.method_9226(() -> class_2561.method_43469(
                "command.cydaro_rebalance.soul_contract.removed", removed.get().contractId().toString()), true);
        return 1;
    }

    private static int removePet(final class_2168 source, final class_1297 target) {
        if (!(target instanceof class_1309 pet)) {
            source.method_9213(class_2561.method_43471("command.cydaro_rebalance.soul_contract.not_living"));
            return 0;
        }
        // Same flow as removeOwner, keyed by the pet's entity UUID.
        final Optional<SoulContractRecord> removed = SoulContractManager.forceRemoveByPet(source.method_9211(), pet.method_5667());
        if (removed.isEmpty()) {
            source.method_9226(() -> class_2561.method_43469(
                    "command.cydaro_rebalance.soul_contract.no_pet_contract", pet.method_5476()), false);
            return 0;
        }
        source.method_9226(() -> class_2561.method_43469(
                "command.cydaro_rebalance.soul_contract.removed", removed.get().contractId().toString()), true);
        return 1;
    }

    private static int removeContract(final class_2168 source, final UUID contractId) {
        final Optional<SoulContractRecord> removed = SoulContractManager.forceRemoveByContract(source.method_9211(), contractId);
        if (removed.isEmpty()) {
            source.method_9226(() -> class_2561.method_43469(
                    "command.cydaro_rebalance.soul_contract.no_contract_id", contractId.toString()), false);
            return 0;
        }
        // The id comes from the argument rather than the record, because the caller already
        // supplied it.
        source.method_9226(() -> class_2561.method_43469(
                "command.cydaro_rebalance.soul_contract.removed", contractId.toString()), true);
        return 1;
    }

    private static void describe(final class_2168 source, final SoulContractRecord contract) {
        // Whether the pet is loaded is checked at describe time, not stored in the record, so a
        // pet that is unloaded or gone shows as "unloaded/missing".
        final boolean loaded = SoulContractManager.findLoadedPet(source.method_9211(), contract.petId()).isPresent();
        source.method_9226(() -> class_2561.method_43469(
                "command.cydaro_rebalance.soul_contract.inspect",
                contract.contractId().toString(),
                contract.status().name(),
                contract.ownerId().toString(),
                contract.petId().toString(),
                contract.petName(),
                contract.petTypeId(),
                loaded ? "loaded" : "unloaded/missing",
                Instant.ofEpochMilli(contract.boundAtEpochMillis()).toString()), false);
    }
}
