// Stand-in for Minecraft's Brain (net.minecraft.entity.ai.brain.Brain): the memories of a mob.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Any memory type can be stored or read here, while Minecraft's brain accepts only its registered
 * types and throws when reading an unregistered one.
 */
public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();

    /** forget */
    public <U> void method_18875(class_4140<U> type) { memories.remove(type); }
    /** remember */
    public <U> void method_18878(class_4140<U> type, U value) {
        if (value == null) memories.remove(type); else memories.put(type, value);
    }
    /** getOptionalMemory */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) { return Optional.ofNullable((U) memories.get(type)); }
}
