// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): registers and runs commands.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command under the root; a root literal registered twice is merged, keeping the first requirement. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input (without a leading slash) and runs the command it names as {@code source}. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parse<S> parse = parse(root, reader, source, new LinkedHashMap<>());
        if (parse.command == null) throw parse.error;
        return parse.command.run(new CommandContext<>(source, input, parse.arguments));
    }

    private record Parse<S>(Command<S> command, Map<String, ParsedArgument<S, ?>> arguments, CommandSyntaxException error) {}

    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, ParsedArgument<S, ?>> arguments) {
        if (!reader.canRead()) {
            return node.getCommand() != null ? new Parse<>(node.getCommand(), arguments, null)
                    : failure(CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand(), reader);
        }
        if (node != root) {
            if (reader.peek() != ' ') return failure(CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator(), reader);
            reader.skip();
        }
        // As in Brigadier: when a literal child matches the next word, only literals are tried.
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.matches(new StringReader(reader))) candidates.add(child);
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (!(child instanceof LiteralCommandNode)) candidates.add(child);
            }
        }
        Parse<S> best = null;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            StringReader copy = new StringReader(reader);
            Map<String, ParsedArgument<S, ?>> childArguments = new LinkedHashMap<>(arguments);
            Parse<S> result;
            try {
                child.parse(copy, childArguments);
                result = parse(child, copy, source, childArguments);
            } catch (CommandSyntaxException exception) {
                result = new Parse<>(null, arguments, exception);
            }
            // The first candidate that reaches a command is returned at once, whereas Brigadier
            // parses every candidate and sorts the results, preferring ones that used all input
            // without errors.
            if (result.command != null) return result;
            // On failure this keeps the error whose cursor got furthest, whereas Brigadier
            // rethrows the error only when exactly one branch failed and otherwise reports an
            // unknown command or argument.
            if (best == null || result.error.getCursor() > best.error.getCursor()) best = result;
        }
        if (best != null) return best;
        return failure(node == root
                ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument(), reader);
    }

    private Parse<S> failure(com.mojang.brigadier.exceptions.SimpleCommandExceptionType type, StringReader reader) {
        return new Parse<>(null, Map.of(), type.createWithContext(reader));
    }
}
