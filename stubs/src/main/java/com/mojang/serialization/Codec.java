// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): only named as a type by the mod.
package com.mojang.serialization;

public interface Codec<A> {
}
