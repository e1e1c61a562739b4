// Stand-in for Goety's MagicFocus (com.Polarice3.Goety.common.items.magic.MagicFocus): an item carrying one spell for a wand.
package com.Polarice3.Goety.common.items.magic;

import com.Polarice3.Goety.common.magic.Spell;

import net.minecraft.class_1792;

public class MagicFocus extends class_1792 {
    private final Spell spell;

    public MagicFocus(Spell spell) {
        super(new class_1792.class_1793().method_7889(1));
        this.spell = spell;
    }

    public Spell getSpell() { return spell; }
}
