/*
 * Turns a killed mob's id into an ordered list of Goety servant ids and resolves the first one
 * present in the entity registry. Only the minecraft and goety namespaces qualify, and ids already
 * ending in "_servant" are rejected. The boss-servant namespace is also listed as excluded,
 * although it already fails the namespace check.
 */
package dev.cydaro.rebalance.enchantment;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Maps a vanilla or Goety mob id to candidate Goety servant entity ids. */
public final class SubjugationServantResolver {
    private static final String GOETY_NAMESPACE = "goety";
    private static final String EXCLUDED_BOSS_SERVANT_NAMESPACE = "goetybossservants";

    private SubjugationServantResolver() {
    }

    public static Optional<class_1299<?>> resolve(class_2960 sourceId) {
        for (class_2960 candidate : candidateIds(sourceId)) {
            if (class_7923.field_41177.method_10250(candidate)) {
                return Optional.of(class_7923.field_41177.method_10223(candidate));
            }
        }
        return Optional.empty();
    }

    public static List<class_2960> candidateIds(class_2960 sourceId) {
        if (EXCLUDED_BOSS_SERVANT_NAMESPACE.equals(sourceId.method_12836())
            || (!"minecraft".equals(sourceId.method_12836()) && !GOETY_NAMESPACE.equals(sourceId.method_12836()))
            || sourceId.method_12832().endsWith("_servant")) {
            return List.of();
        }
        String path = sourceId.method_12832();
        // The set keeps the first position of each id and ignores duplicates. For
        // "zombie_villager", the first candidate is goety:zombie_villager_servant, and the same id
        // added again by the switch is dropped.
        Set<class_2960> candidates = new LinkedHashSet<>();
        // Candidates are tried in insertion order.
        candidates.add(new class_2960(GOETY_NAMESPACE, path + "_servant"));
        // For minecraft:piglin the order is goety:piglin_servant, goety:zpiglin_servant,
        // goety:zombie_piglin_servant and then goety:skeleton_piglin_servant.
        switch (path) {
            case "villager", "zombie_villager" -> candidates.add(
                new class_2960(GOETY_NAMESPACE, "zombie_villager_servant"));
            case "piglin" -> candidates.add(new class_2960(GOETY_NAMESPACE, "zpiglin_servant"));
            case "piglin_brute" -> candidates.add(new class_2960(GOETY_NAMESPACE, "zpiglin_brute_servant"));
            case "vindicator" -> candidates.add(new class_2960(GOETY_NAMESPACE, "zombie_vindicator"));
            default -> {
            }
        }
        candidates.add(new class_2960(GOETY_NAMESPACE, "zombie_" + path + "_servant"));
        candidates.add(new class_2960(GOETY_NAMESPACE, "skeleton_" + path + "_servant"));
        return List.copyOf(candidates);
    }
}
