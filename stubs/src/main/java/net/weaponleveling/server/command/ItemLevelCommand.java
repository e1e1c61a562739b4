// Stand-in for Weapon Leveling's ItemLevelCommand (net.weaponleveling.server.command.ItemLevelCommand): /weaponleveling set/add level/points on a player's held item.
package net.weaponleveling.server.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.weaponleveling.api.LevelingAPI;

public final class ItemLevelCommand {
    private static final ArgumentType<Integer> INT = StringReader::readInt;
    private static final ArgumentType<Long> LONG = StringReader::readLong;

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("weaponleveling").requires(source -> source.method_9259(2))
            .then(class_2170.method_9247("setlevel").then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("value", INT).executes(ctx -> setLevelCommand(ctx.getSource(),
                    class_2186.method_9315(ctx, "player"), ctx.getArgument("value", Integer.class), ctx)))))
            .then(class_2170.method_9247("setpoints").then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("value", LONG).executes(ctx -> setPointCommand(ctx.getSource(),
                    class_2186.method_9315(ctx, "player"), ctx.getArgument("value", Long.class), ctx)))))
            .then(class_2170.method_9247("addlevel").then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("value", INT).executes(ctx -> addLevelCommand(ctx.getSource(),
                    class_2186.method_9315(ctx, "player"), ctx.getArgument("value", Integer.class), ctx)))))
            .then(class_2170.method_9247("addpoints").then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("value", INT).executes(ctx -> addPointCommand(ctx.getSource(),
                    class_2186.method_9315(ctx, "player"), ctx.getArgument("value", Integer.class), ctx))))));
    }

    public static int setLevelCommand(class_2168 sourceIn, class_3222 playerIn, int levelIn, CommandContext<class_2168> ctx) {
        return apply(sourceIn, playerIn, stack -> LevelingAPI.updateLevel(stack, levelIn));
    }

    public static int setPointCommand(class_2168 sourceIn, class_3222 playerIn, long pointsIn, CommandContext<class_2168> ctx) {
        return apply(sourceIn, playerIn, stack -> LevelingAPI.updateLevelProgress(stack, pointsIn));
    }

    public static int addLevelCommand(class_2168 sourceIn, class_3222 playerIn, int levelIn, CommandContext<class_2168> ctx) {
        return apply(sourceIn, playerIn, stack -> LevelingAPI.updateLevel(stack, LevelingAPI.getLevel(stack) + levelIn));
    }

    public static int addPointCommand(class_2168 sourceIn, class_3222 playerIn, int pointsIn, CommandContext<class_2168> ctx) {
        return apply(sourceIn, playerIn, stack -> LevelingAPI.updateLevelProgress(stack, LevelingAPI.getLevelProgress(stack) + pointsIn));
    }

    private static int apply(class_2168 source, class_3222 player, java.util.function.Consumer<class_1799> change) {
        class_1799 stack = player.method_6047();
        if (!LevelingAPI.isLevelableItem(stack)) {
            source.method_9213(class_2561.method_43470("The held item is not levelable."));
            return 0;
        }
        change.accept(stack);
        source.method_9226(() -> class_2561.method_43470("Held item is now level " + LevelingAPI.getLevel(stack)
            + " with " + LevelingAPI.getLevelProgress(stack) + " progress."), true);
        return 1;
    }
}
