// Stand-in for Minecraft's EntityArgumentType (net.minecraft.command.argument.EntityArgumentType).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2186 implements ArgumentType<class_2300> {
    /** TOO_MANY_ENTITIES */
    public static final SimpleCommandExceptionType field_9860 = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.toomany"));
    /** ENTITY_NOT_FOUND */
    public static final SimpleCommandExceptionType field_9863 = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.notfound.entity"));
    /** PLAYER_NOT_FOUND */
    public static final SimpleCommandExceptionType field_9856 = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.notfound.player"));
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.invalid"));

    private final boolean single;
    private final boolean playersOnly;

    private class_2186(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static class_2186 method_9309() { return new class_2186(true, false); }
    public static class_2186 method_9305() { return new class_2186(true, true); }

    public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9809(context.getSource());
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads only up to the next space, so bracketed selector options are not parsed, unlike
        // the game's selector reader.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String token = reader.getString().substring(start, reader.getCursor());
        if (token.isEmpty() || token.startsWith("@") && !token.matches("@[sparle]")) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }
        if (single && (token.equals("@a") || token.equals("@e"))) {
            reader.setCursor(start);
            // A player argument gets the too-many-entities error here, while the game throws its
            // too-many-players error.
            throw field_9860.createWithContext(reader);
        }
        return new class_2300(token, single, playersOnly);
    }
}
