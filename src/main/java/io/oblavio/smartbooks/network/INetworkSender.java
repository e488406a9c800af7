package io.oblavio.smartbooks.network;

import io.oblavio.smartbooks.book.BookData;

import net.minecraft.core.BlockPos;

/**
 * Requests the client sends toward the server about books and shelves.
 */
public interface INetworkSender {
    void sendPublishBook(BookData book);
    void requestBookSync(String bookId);
    void sendQuickSync(BookData book);
    /** Ask the server to give a book from the shelf back to the player's inventory. */
    void sendTakeBookFromShelf(BlockPos pos, String bookId);
}
