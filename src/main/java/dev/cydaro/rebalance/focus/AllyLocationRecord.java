package dev.cydaro.rebalance.focus;

import java.util.Objects;
import java.util.UUID;

/**
 * Last known place of one owned ally. The dimension id is the world's registry key, e.g.
 * {@code minecraft:the_nether}.
 */
public record AllyLocationRecord(
		UUID allyId,
		UUID ownerId,
		boolean following,
		String dimensionId,
		int blockX,
		int blockY,
		int blockZ) {

	/**
	 * All three references must be non-null; a null one throws NullPointerException naming the
	 * field, so no record exists with a missing id.
	 */
	public AllyLocationRecord {
		allyId = Objects.requireNonNull(allyId, "allyId");
		ownerId = Objects.requireNonNull(ownerId, "ownerId");
		dimensionId = Objects.requireNonNull(dimensionId, "dimensionId");
	}
}
