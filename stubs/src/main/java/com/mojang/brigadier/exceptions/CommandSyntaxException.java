// Stand-in for Brigadier's CommandSyntaxException: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("No such command"));
    static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Argument not accepted"));
    static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("A space must follow this argument"));

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces are always off here; Brigadier's class turns them on by default through a
        // public static flag.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Built-in errors of the dispatcher. */
    public static final class BuiltIns {
        public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
        public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
        public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }
    }

    public static final BuiltIns BUILT_IN_EXCEPTIONS = new BuiltIns();

    /** The message, followed by the input up to where it went wrong. */
    @Override
    public String getMessage() {
        // Brigadier instead adds " at position N: ", at most ten characters before the cursor (led
        // by "..." when cut), and "<--[HERE]".
        return input == null || cursor < 0 ? message.getString() : message.getString() + ": " + input.substring(0, Math.min(input.length(), cursor)) + " <- here";
    }

    public int getCursor() {
        return cursor;
    }
}
