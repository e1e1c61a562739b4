package dev.cydaro.rebalance.focus;

import dev.cydaro.rebalance.CydaroZenithRebalance;
import dev.cydaro.rebalance.soulcontract.PetOwnershipResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Per-server index of the last known place of every owned ally, saved on the overworld, so that
 * allies can be found while their chunk is unloaded. Only used from the server thread.
 */
public final class AllyLocationIndex {
	/**
	 * The saved-data name on the overworld; changing it leaves earlier records unread.
	 */
	public static final String SAVE_KEY = "cydaro_rebalance_ally_locations";
	/**
	 * Data saved with any other version is read as far as possible and then marked for rewrite.
	 */
	public static final int CURRENT_SCHEMA_VERSION = 1;

	private AllyLocationIndex() {
	}

	/**
	 * A copy of the owner's records in the order they were first indexed; empty without a server.
	 */
	public static List<AllyLocationRecord> recordsForOwner(MinecraftServer server, UUID ownerId) {
		// A new list on each call, built by scanning every indexed ally.
		List<AllyLocationRecord> records = new ArrayList<>();
		State state = state(server);
		if (state == null) {
			return records;
		}
		for (AllyLocationRecord record : state.byAlly.values()) {
			// Every stored record has an owner: fromNbt drops entries without one, and update
			// stores only resolved owners.
			if (record.ownerId().equals(ownerId)) {
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * Records where the entity is now. Called for every loaded living entity, players included: an
	 * entity with no resolvable owner is dropped from the index instead.
	 */
	public static void update(class_1309 entity, class_3218 world) {
		State state = state(world.method_8503());
		if (state == null) {
			return;
		}
		Optional<UUID> owner = PetOwnershipResolver.ownerUuid(entity);
		if (owner.isEmpty()) {
			// This also drops an ally whose owner can no longer be resolved.
			state.remove(entity.method_5667());
			return;
		}
		class_2338 position = entity.method_24515();
		// put() compares with the previous record, so an ally that has not moved does not mark the
		// data dirty.
		state.put(new AllyLocationRecord(
				entity.method_5667(),
				owner.get(),
				AllyFollowResolver.isFollowing(entity),
				world.method_27983().method_29177().toString(),
				position.method_10263(),
				position.method_10264(),
				position.method_10260()));
	}

	public static void remove(MinecraftServer server, UUID allyId) {
		State state = state(server);
		if (state != null) {
			state.remove(allyId);
		}
	}

	/**
	 * Stored once per server on the overworld, like the soul contracts; null while no server or
	 * overworld exists.
	 */
	private static State state(MinecraftServer server) {
		if (server == null) {
			return null;
		}
		class_3218 overworld = server.method_30002();
		if (overworld == null) {
			return null;
		}
		// Loads through fromNbt when saved data exists under SAVE_KEY, otherwise starts from an
		// empty State.
		return overworld.method_17983().method_17924(State::fromNbt, State::new, SAVE_KEY);
	}

	/**
	 * Saved shape: {@code {schema_version:1, allies:[{ally_id, owner_id, following, dimension, x, y, z}]}}.
	 */
	private static final class State extends class_18 {
		private final Map<UUID, AllyLocationRecord> byAlly = new LinkedHashMap<>();

		private static State fromNbt(class_2487 nbt) {
			State state = new State();
			boolean rewrite = nbt.method_10550("schema_version") != CURRENT_SCHEMA_VERSION;
			// 10 is the compound tag type
			class_2499 allies = nbt.method_10554("allies", 10);
			for (int index = 0; index < allies.size(); index++) {
				class_2487 entry = allies.method_10602(index);
				// An entry without both UUIDs or a dimension is dropped and the file rewritten.
				if (!entry.method_25928("ally_id") || !entry.method_25928("owner_id")
						|| entry.method_10558("dimension").isEmpty()) {
					rewrite = true;
					continue;
				}
				AllyLocationRecord record = new AllyLocationRecord(
						entry.method_25926("ally_id"),
						entry.method_25926("owner_id"),
						entry.method_10577("following"),
						entry.method_10558("dimension"),
						entry.method_10550("x"),
						entry.method_10550("y"),
						entry.method_10550("z"));
				// If two entries share an ally id, the later one wins.
				state.byAlly.put(record.allyId(), record);
			}
			if (rewrite) {
				// Marked dirty so the cleaned data is written back in the current shape.
				state.method_80();
				CydaroZenithRebalance.LOGGER.warn(
						"Recovered ally location data with {} valid record(s).", state.byAlly.size());
			}
			return state;
		}

		/**
		 * Marks the state dirty only when the record actually changed.
		 */
		private void put(AllyLocationRecord record) {
			// Replacing an existing key keeps its LinkedHashMap position, so first-indexed order
			// survives updates.
			AllyLocationRecord previous = byAlly.put(record.allyId(), record);
			if (!record.equals(previous)) {
				method_80();
			}
		}

		private void remove(UUID allyId) {
			// Removing an id that is not indexed leaves the data clean.
			if (byAlly.remove(allyId) != null) {
				method_80();
			}
		}

		@Override
		public class_2487 method_75(class_2487 nbt) {
			// Keys and value types here must match fromNbt.
			nbt.method_10569("schema_version", CURRENT_SCHEMA_VERSION);
			class_2499 allies = new class_2499();
			for (AllyLocationRecord record : byAlly.values()) {
				class_2487 entry = new class_2487();
				entry.method_25927("ally_id", record.allyId());
				entry.method_25927("owner_id", record.ownerId());
				entry.method_10556("following", record.following());
				entry.method_10582("dimension", record.dimensionId());
				entry.method_10569("x", record.blockX());
				entry.method_10569("y", record.blockY());
				entry.method_10569("z", record.blockZ());
				allies.add(entry);
			}
			nbt.method_10566("allies", allies);
			return nbt;
		}
	}
}
