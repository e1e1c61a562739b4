// Stand-in for Minecraft's ServerCommandSource (net.minecraft.server.command.ServerCommandSource): who runs a command, and where its output goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    public static final SimpleCommandExceptionType REQUIRES_PLAYER_EXCEPTION =
            new SimpleCommandExceptionType(class_2561.method_43471("permissions.requires.player"));

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final class_243 position;
    private final int level;
    private final boolean console;
    /** Feedback and errors this source was sent, shared by copies made with withLevel. */
    public final List<class_2561> feedback;
    public final List<class_2561> errors;

    /**
     * name is accepted but not stored in this stub, unlike the game, which keeps it for getName.
     */
    private class_2168(MinecraftServer server, class_3218 world, class_1297 entity, class_243 position, int level, String name,
                       boolean console, List<class_2561> feedback, List<class_2561> errors) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.console = console;
        this.feedback = feedback;
        this.errors = errors;
    }

    /** The server console: level 4, output printed. */
    public static class_2168 console(MinecraftServer server) {
        // The console sits at the zero vector here, while the game places it at the overworld
        // spawn.
        return new class_2168(server, server.method_30002(), null, class_243.field_1353, 4, "Server", true, new ArrayList<>(), new ArrayList<>());
    }

    /** The source of an entity's commands (Entity.getCommandSource). */
    public static class_2168 of(class_1297 entity, int level) {
        class_3218 world = entity.method_37908() instanceof class_3218 serverWorld ? serverWorld : null;
        return new class_2168(entity.method_5682(), world, entity, entity.method_19538(), level, entity.method_5477().getString(),
                false, new ArrayList<>(), new ArrayList<>());
    }

    @Override
    public boolean method_9259(int level) { return this.level >= level; }

    public MinecraftServer method_9211() { return server; }
    /** getWorld */
    public class_3218 method_9225() { return world; }
    /** getEntity */
    public class_1297 method_9228() { return entity; }
    /** getPosition */
    public class_243 method_9222() { return position; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER_EXCEPTION.create();
    }

    /**
     * broadcastToOps is ignored in this stub, while the game also relays the message to operators
     * when it is true.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        class_2561 text = message.get();
        feedback.add(text);
        output(text, false);
    }

    public void method_9213(class_2561 message) {
        errors.add(message);
        output(message, true);
    }

    private void output(class_2561 text, boolean error) {
        if (console) {
            System.out.println(error ? "[error] " + text.getString() : text.getString());
        } else if (entity instanceof class_3222 player) {
            player.method_7353(text, false);
        }
    }
}
