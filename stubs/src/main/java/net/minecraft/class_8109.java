// Stand-in for Minecraft's DamageSources (net.minecraft.entity.damage.DamageSources).
package net.minecraft;

/**
 * New source per call; vanilla caches generic and genericKill.
 */
public class class_8109 {
    /** generic */
    public class_1282 method_48830() { return new class_1282("generic", null, null); }
    /** genericKill */
    public class_1282 method_51847() { return new class_1282("genericKill", null, null); }
    /** mobAttack */
    public class_1282 method_48812(class_1309 attacker) { return new class_1282("mob", attacker, attacker); }
    /** playerAttack */
    public class_1282 method_48802(class_1657 attacker) { return new class_1282("player", attacker, attacker); }
}
