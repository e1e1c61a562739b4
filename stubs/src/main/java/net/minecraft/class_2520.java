// Stand-in for Minecraft's NbtElement (net.minecraft.nbt.NbtElement). Type ids as in the game.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11, NUMBER = 99;

    /** getType */
    byte method_10711();

    /** copy */
    class_2520 method_10707();

    /** asString */
    String method_10714();

    /** write: the payload in the binary NBT format. */
    void method_10713(DataOutput output) throws IOException;
}
