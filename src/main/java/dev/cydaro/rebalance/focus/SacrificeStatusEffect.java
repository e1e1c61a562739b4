/*
 * Subclasses class_1291 with a fixed category constant and integer, then registers a -0.20
 * adjustment through method_5566, keyed by a constant UUID string.
 */
package dev.cydaro.rebalance.focus;

import net.minecraft.class_1291;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

public final class SacrificeStatusEffect extends class_1291 {
	/**
	 * A fixed string gives the -0.20 entry the same identifier on every construction.
	 */
	private static final String MAX_HEALTH_MODIFIER_UUID = "2e1dfa62-97d2-4f67-a848-6e0b4ef83fc2";

	public SacrificeStatusEffect() {
		super(class_4081.field_18272, 0x8C1A28);
		method_5566(class_5134.field_23716, MAX_HEALTH_MODIFIER_UUID, -0.20D, class_1322.class_1323.field_6331);
	}
}
