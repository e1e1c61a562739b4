// Stand-in for Brigadier's IntegerArgumentType (com.mojang.brigadier.arguments.IntegerArgumentType): a whole number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private static final DynamicCommandExceptionType OUT_OF_RANGE = new DynamicCommandExceptionType(
            what -> new LiteralMessage("Number out of range: " + what));

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, int.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        // Brigadier throws separate too-low and too-high errors that name the bound and the value
        // found, while this stub throws one combined out-of-range message.
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            throw OUT_OF_RANGE.createWithContext(reader, value + " is not within " + minimum + ".." + maximum);
        }
        return value;
    }
}
