/*
 * Subclasses class_1291 with only a category constant and integer, adding nothing else.
 */
package dev.cydaro.rebalance.focus;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

public final class TotemicRevivalStatusEffect extends class_1291 {
	public TotemicRevivalStatusEffect() {
		super(class_4081.field_18271, 0xE6C75A);
	}
}
