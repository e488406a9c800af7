// Stand-in for Minecraft's CommandSourceStack (not the real class): who runs a command (a player, or none such as the
// console) and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final Consumer<Component> output;

    /** player: the player running the command, or null; output: shows a feedback line to the source. */
    public CommandSourceStack(ServerPlayer player, Consumer<Component> output) {
        this.player = player;
        this.output = output;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** sendFailure: shows the message in red. */
    public void m_81352_(Component message) {
        output.accept(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /** sendSuccess: shows the supplied message to the source. broadcastToOps would also tell the other operators; the
     *  stand-in's world has no other players. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // The game sends nothing for a silent source; here it always shows.
        output.accept(message.get());
    }
}
