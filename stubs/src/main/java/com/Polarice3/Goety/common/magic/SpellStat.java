// Stand-in for Goety's SpellStat (com.Polarice3.Goety.common.magic.SpellStat): the strength values a staff passes to a spell.
package com.Polarice3.Goety.common.magic;

public record SpellStat(int potency, int duration, int range, double radius) {
    public SpellStat() { this(0, 1, 16, 1.0D); }
}
