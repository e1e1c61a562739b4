// Stand-in for Brigadier's StringReader (com.mojang.brigadier.StringReader): a cursor over command input.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class StringReader implements ImmutableStringReader {
    private static final DynamicCommandExceptionType EXPECTED = new DynamicCommandExceptionType(
            what -> new LiteralMessage("Expected " + what));
    private static final DynamicCommandExceptionType INVALID = new DynamicCommandExceptionType(
            what -> new LiteralMessage("Invalid " + what));

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    @Override public String getString() { return string; }
    @Override public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    @Override public boolean canRead() { return canRead(1); }
    @Override public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    private String readNumber() {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber();
        if (number.isEmpty()) throw EXPECTED.createWithContext(this, "integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException exception) {
            cursor = start;
            throw INVALID.createWithContext(this, "integer '" + number + "'");
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber();
        if (number.isEmpty()) throw EXPECTED.createWithContext(this, "long");
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException exception) {
            cursor = start;
            throw INVALID.createWithContext(this, "long '" + number + "'");
        }
    }
}
