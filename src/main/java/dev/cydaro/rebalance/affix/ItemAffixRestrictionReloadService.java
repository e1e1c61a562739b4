package dev.cydaro.rebalance.affix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Decodes item-affix restriction documents and keeps the last accepted set active.
 *
 * <p>A reload is all or nothing: any bad document, or two documents restricting one affix, rejects
 * the whole set and leaves the previous snapshot active. Errors read {@code "<source>: <message>"}.</p>
 */
public final class ItemAffixRestrictionReloadService {
    /**
     * Volatile so that active() sees a newly accepted snapshot from any thread without taking the
     * lock; writes happen only inside the synchronized methods.
     */
    private volatile ItemAffixRestrictionSnapshot active = ItemAffixRestrictionSnapshot.empty();

    public ItemAffixRestrictionSnapshot active() {
        return active;
    }

    public synchronized ItemAffixRestrictionReloadResult reload(final Map<class_2960, String> documents) {
        final List<String> errors = new ArrayList<>();
        final Map<class_2960, ItemAffixRestrictionDefinition> restrictions = new LinkedHashMap<>();
        documents.forEach((source, json) -> {
            try {
                final ItemAffixRestrictionDefinition restriction = ItemAffixRestrictionCodec.decode(source, json);
                // putIfAbsent keeps the first document seen for an affix, so the error names that
                // earlier source; the iteration order of documents decides which one is first.
                final ItemAffixRestrictionDefinition earlier = restrictions.putIfAbsent(restriction.affixId(), restriction);
                if (earlier != null) {
                    errors.add(source + ": affix " + restriction.affixId() + " is already restricted by "
                            + earlier.source() + '.');
                }
            } catch (final ItemAffixRestrictionCodec.ItemAffixRestrictionValidationException exception) {
                errors.add(source + ": " + exception.getMessage());
            }
        });
        if (!errors.isEmpty()) {
            // On rejection the previous snapshot is returned as it was, and its revision does not
            // advance.
            return new ItemAffixRestrictionReloadResult(false, active, documents.size(), errors);
        }
        // The revision counts accepted sets: starting from the empty snapshot at 0, the first
        // accepted reload gets revision 1.
        active = ItemAffixRestrictionSnapshot.create(active.revision() + 1, restrictions);
        return new ItemAffixRestrictionReloadResult(true, active, documents.size(), List.of());
    }

    /**
     * Activates a snapshot, such as the one a rejected registry check falls back to or a restored
     * last-known-good one; the revision never goes back.
     */
    public synchronized void restore(final ItemAffixRestrictionSnapshot snapshot) {
        // Example: active at revision 5 and a snapshot at revision 3 gives that snapshot's
        // restrictions and digest at revision 6.
        active = snapshot.revision() > active.revision() ? snapshot : snapshot.withRevision(active.revision() + 1);
    }
}
