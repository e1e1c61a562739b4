// Stand-in for Brigadier's ArgumentBuilder (com.mojang.brigadier.builder.ArgumentBuilder).
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Brigadier's ArgumentBuilder also has redirect, fork and forward, and its then() refuses children
 * on a redirected node; this stub has none of that.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    public T then(CommandNode<S> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public abstract CommandNode<S> build();

    /** Adds the built children to {@code node}; used by build(). */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> argument : arguments) node.addChild(argument);
        return node;
    }
}
