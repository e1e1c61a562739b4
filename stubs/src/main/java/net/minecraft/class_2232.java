// Stand-in for Minecraft's IdentifierArgumentType (net.minecraft.command.argument.IdentifierArgumentType).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2232 implements ArgumentType<class_2960> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(class_2561.method_43471("argument.id.invalid"));

    public static class_2232 method_9441() { return new class_2232(); }

    public static class_2960 method_9443(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2960.class);
    }

    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isCharValid(reader.peek())) {
            reader.skip();
        }
        class_2960 id = class_2960.method_12829(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }
        return id;
    }

    private static boolean isCharValid(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
