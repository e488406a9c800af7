// Stand-in for Brigadier's CommandDispatcher (not the real class): the command tree; execute follows the input's
// space-separated words down the tree (skipping nodes the source may not use) and runs the command of the last node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the tree (merged with a command of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the input as the source; returns the command's result. Throws CommandSyntaxException when a word matches no
     *  node the source may use, or the last node has no command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            CommandNode<S> child = node.getChild(word);
            if (word.isEmpty() || child == null || !child.canUse(source)) {
                throw new CommandSyntaxException(UNKNOWN_COMMAND, input, cursor);
            }
            node = child;
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN_COMMAND, input, input.length());
        return node.getCommand().run(new CommandContext<>(source));
    }
}
