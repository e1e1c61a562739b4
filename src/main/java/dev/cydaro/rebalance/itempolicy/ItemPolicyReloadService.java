package dev.cydaro.rebalance.itempolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Decodes item-policy documents and keeps the last accepted set active.
 *
 * <p>A reload is all or nothing: any bad document, or two documents with one policy_id, rejects
 * the whole set and leaves the previous snapshot active. Errors read {@code "<source>: <message>"}.
 */
public final class ItemPolicyReloadService {
    /**
     * Volatile so that active() can read it without the lock; it is only written inside the
     * synchronized methods.
     */
    private volatile ItemPolicySnapshot active = ItemPolicySnapshot.empty();

    public ItemPolicySnapshot active() {
        return active;
    }

    public synchronized ItemPolicyReloadResult reload(Map<class_2960, String> documents) {
        List<String> errors = new ArrayList<>();
        Map<class_2960, ItemPolicyDefinition> policies = new LinkedHashMap<>();
        documents.forEach((source, json) -> {
            try {
                ItemPolicyDefinition policy = ItemPolicyCodec.decode(source, json);
                // The first document in iteration order keeps the id, and each later one is
                // reported against it.
                ItemPolicyDefinition earlier = policies.putIfAbsent(policy.id(), policy);
                if (earlier != null) {
                    errors.add(source + ": policy_id " + policy.id() + " is already defined by " + earlier.source() + ".");
                }
            } catch (ItemPolicyCodec.ItemPolicyValidationException exception) {
                errors.add(source + ": " + exception.getMessage());
            }
        });
        if (!errors.isEmpty()) {
            // Nothing changes on rejection, and the revision is not bumped.
            return new ItemPolicyReloadResult(false, active, documents.size(), errors);
        }
        active = ItemPolicySnapshot.create(active.revision() + 1, policies);
        return new ItemPolicyReloadResult(true, active, documents.size(), List.of());
    }

    /** Activates a snapshot, for example a restored last-known-good one; the revision never goes back. */
    public synchronized void restore(ItemPolicySnapshot snapshot) {
        // For example, with active revision 7, a stored snapshot of revision 3 becomes active as
        // revision 8.
        active = snapshot.revision() > active.revision() ? snapshot : snapshot.withRevision(active.revision() + 1);
    }
}
