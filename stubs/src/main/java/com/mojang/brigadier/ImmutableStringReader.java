// Stand-in for Brigadier's ImmutableStringReader (com.mojang.brigadier.ImmutableStringReader).
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    boolean canRead();

    char peek();
}
