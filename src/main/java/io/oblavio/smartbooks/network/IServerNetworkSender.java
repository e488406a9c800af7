/*
 * Server-to-client contract: send a book's stored JSON with its page count, tell a player to open
 * the book screen for a hand in edit or read mode, and send a shelf's book list.
 */
package io.oblavio.smartbooks.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public interface IServerNetworkSender {
    void syncBookToPlayer(ServerPlayer player, String bookId, String json, int pagesCount);
    void sendOpenScreenToPlayer(ServerPlayer player, InteractionHand hand, boolean edit, String bookId);
    /** Sends the shelf screen contents (book list) to the player. */
    void sendOpenShelfToPlayer(ServerPlayer player,
                               BlockPos pos, String bookListJson);
}
