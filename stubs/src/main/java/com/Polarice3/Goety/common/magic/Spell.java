// Stand-in for Goety's Spell (com.Polarice3.Goety.common.magic.Spell): a focus spell with soul cost, cast time and cooldown.
package com.Polarice3.Goety.common.magic;

import com.Polarice3.Goety.api.magic.SpellType;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3218;

public abstract class Spell {
    public int defaultSoulCost() { return 0; }

    public int defaultCastDuration() { return 0; }

    public int defaultSpellCooldown() { return 0; }

    public SpellType getSpellType() { return SpellType.NONE; }

    /** Checked before the cast starts and before its result. */
    public boolean conditionsMet(class_3218 world, class_1309 caster) { return true; }

    /** The spell's effect, once the cast completes. */
    public abstract void SpellResult(class_3218 world, class_1309 caster, class_1799 staff, SpellStat spellStat);
}
