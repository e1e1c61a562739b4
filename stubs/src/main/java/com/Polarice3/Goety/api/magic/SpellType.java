// Stand-in for Goety's SpellType (com.Polarice3.Goety.api.magic.SpellType): the school a spell belongs to.
package com.Polarice3.Goety.api.magic;

public enum SpellType {
    NONE,
    NECROMANCY,
    FROST,
    NETHER
}
