// Stand-in for Minecraft's WardenEntity (net.minecraft.entity.mob.WardenEntity): anger per suspect and a brain-held attack target.
package net.minecraft;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_7260 extends class_1308 {
    /** Anger at which a warden is angry (Angriness.ANGRY). */
    public static final int ANGRY = 80;
    /**
     * Anger here never decays; vanilla lowers every suspect's anger over time and drops a suspect
     * once its anger runs out.
     */
    private final Map<class_1297, Integer> anger = new LinkedHashMap<>();

    public class_7260(class_1299<?> type, class_1937 world) {
        super(type, world);
        setMaxHealth(500.0F);
        method_6033(500.0F);
    }

    /** isValidTarget */
    public boolean method_42206(class_1297 entity) {
        return entity instanceof class_1309 living && entity.method_37908() == method_37908() && living.method_5805()
                && !(entity instanceof class_7260) && method_18395(living);
    }

    /** increaseAngerAt */
    public void method_42212(class_1297 entity, int amount, boolean listening) {
        if (!method_42206(entity)) {
            return;
        }
        boolean targetNotPlayer = !(method_18868().method_18904(class_4140.field_22355).orElse(null) instanceof class_1657);
        int value = Math.min(150, anger.getOrDefault(entity, 0) + amount);
        anger.put(entity, value);
        if (entity instanceof class_1657 && targetNotPlayer && value >= ANGRY) {
            method_18868().method_18875(class_4140.field_22355);
        }
    }

    /** removeSuspect */
    public void method_42211(class_1297 entity) { anger.remove(entity); }

    /** getPrimeSuspect: the living suspect with the most anger, once angry. */
    public Optional<class_1309> method_42215() {
        anger.keySet().removeIf(entity -> !method_42206(entity));
        return anger.entrySet().stream()
                .filter(entry -> entry.getValue() >= ANGRY && entry.getKey() instanceof class_1309)
                .max(Comparator.comparingInt(Map.Entry::getValue))
                .map(entry -> (class_1309) entry.getKey());
    }

    @Override
    public class_1309 method_5968() {
        return method_18868().method_18904(class_4140.field_22355).orElse(null);
    }

    /** updateAttackTarget */
    public void method_43274(class_1309 target) {
        method_18868().method_18875(class_4140.field_38108);
        method_18868().method_18878(class_4140.field_22355, target);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_5805() && method_5968() == null) {
            // The prime suspect becomes the attack target at once; vanilla's brain has the warden
            // roar at it first.
            method_42215().ifPresent(this::method_43274);
        }
    }
}
