// Stand-in for Minecraft's LivingEntity (net.minecraft.entity.LivingEntity): health, effects, equipment, death.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    private float health;
    private float maxHealth = 20.0F;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    protected final class_1799[] equipment = new class_1799[class_1304.values().length];
    private final class_4095<?> brain = new class_4095<>();
    private final class_5819 random = class_5819.method_43047();
    protected boolean dead;
    public int deathTime;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        java.util.Arrays.fill(equipment, class_1799.field_8037);
        health = maxHealth;
    }

    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); }
    public float method_6063() { return maxHealth; }
    public void setMaxHealth(float maxHealth) { this.maxHealth = maxHealth; }
    public void method_6025(float amount) {
        if (health > 0.0F) {
            method_6033(health + amount);
        }
    }
    /** isDead */
    public boolean method_29504() { return health <= 0.0F; }
    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }
    public class_5819 method_6051() { return random; }
    public class_4095<?> method_18868() { return brain; }

    /** damage: lowers health; at zero, ALLOW_DEATH decides, then onDeath (AFTER_DEATH). */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_31481() || dead || method_29504() || world == null || world.field_9236) {
            return false;
        }
        // Health drops by the raw amount, with none of the armor, resistance, hurt-time immunity
        // or invulnerability checks that Minecraft's damage applies.
        health = Math.max(0.0F, health - amount);
        if (method_29504()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                return true;
            }
            method_6078(source);
        }
        return true;
    }

    @Override
    public void method_5768() {
        method_5643(method_48923().method_51847(), Float.MAX_VALUE);
    }

    public void method_6078(class_1282 source) {
        if (method_31481() || dead) {
            return;
        }
        // Only the flag and the AFTER_DEATH event happen here; Minecraft's onDeath also drops loot
        // and experience.
        dead = true;
        if (world instanceof class_3218) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
    }

    /** updatePostDeath: removed as KILLED twenty ticks after death. */
    protected void method_6108() {
        if (++deathTime >= 20 && !method_31481()) {
            method_5650(class_5529.field_26998);
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_29504() && world instanceof class_3218) {
            method_6108();
        }
    }

    @Override
    public void method_5650(class_5529 reason) {
        super.method_5650(reason);
    }

    public boolean method_6092(class_1293 effect) { return method_37222(effect, null); }
    public boolean method_37222(class_1293 effect, class_1297 source) {
        // Any effect of the same type is replaced outright and true is always returned, unlike
        // Minecraft, which checks whether the effect may apply and merges it with an existing one.
        effects.put(effect.method_5579(), effect);
        return true;
    }
    public boolean method_6016(class_1291 type) { return effects.remove(type) != null; }
    public class_1293 method_6112(class_1291 type) { return effects.get(type); }
    public boolean method_6059(class_1291 type) { return effects.containsKey(type); }
    public Collection<class_1293> method_6026() { return effects.values(); }

    public class_1799 method_6118(class_1304 slot) { return equipment[slot.ordinal()]; }
    @Override
    public void method_5673(class_1304 slot, class_1799 stack) { equipment[slot.ordinal()] = stack; }
    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    @Override
    public Iterable<class_1799> method_5661() {
        return java.util.List.of(method_6118(class_1304.field_6166), method_6118(class_1304.field_6172),
                method_6118(class_1304.field_6174), method_6118(class_1304.field_6169));
    }

    /** canTarget */
    public boolean method_18395(class_1309 target) {
        return !(target instanceof class_1657 player && (player.method_7337() || player.method_7325()));
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10548("Health", health);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("Health")) {
            health = Math.max(0.0F, nbt.method_10583("Health"));
        }
    }
}
