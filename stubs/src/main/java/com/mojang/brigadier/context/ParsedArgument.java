// Stand-in for Brigadier's ParsedArgument (com.mojang.brigadier.context.ParsedArgument).
package com.mojang.brigadier.context;

/** The value of one argument, with where it stood in the input. */
public record ParsedArgument<S, T>(int start, int end, T getResult) {
}
