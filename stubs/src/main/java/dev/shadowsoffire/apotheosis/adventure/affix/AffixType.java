// Stand-in for Zenith's AffixType (dev.shadowsoffire.apotheosis.adventure.affix.AffixType): the slot family an affix rolls in.
package dev.shadowsoffire.apotheosis.adventure.affix;

public enum AffixType {
    STAT,
    ABILITY,
    BASIC_EFFECT
}
