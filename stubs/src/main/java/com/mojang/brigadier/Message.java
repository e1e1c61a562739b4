// Stand-in for Brigadier's Message (com.mojang.brigadier.Message): text of an error or feedback.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
