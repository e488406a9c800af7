// Stand-in for Brigadier's RootCommandNode (not the real class): the root of the command tree, holding the commands.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
