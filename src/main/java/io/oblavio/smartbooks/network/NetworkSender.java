/*
 * Static forwarder that hands book publishing, sync requests, quick syncs and shelf take requests
 * to the INetworkSender last passed to register; until one is registered, each call is dropped
 * silently.
 */
package io.oblavio.smartbooks.network;

import io.oblavio.smartbooks.book.BookData;

import net.minecraft.core.BlockPos;

public class NetworkSender {
    private static INetworkSender instance;

    public static void register(INetworkSender sender) {
        // A later call replaces the earlier sender, and registering null turns all four send
        // methods back into no-ops.
        instance = sender;
    }

    public static void sendPublishBook(BookData bookData) {
        if (instance != null) instance.sendPublishBook(bookData);
    }

    public static void requestBookSync(String bookId) {
        if (instance != null) instance.requestBookSync(bookId);
    }

    public static void sendQuickSync(BookData bookData) {
        if (instance != null) instance.sendQuickSync(bookData);
    }

    public static void sendTakeBookFromShelf(BlockPos pos, String bookId) {
        if (instance != null) instance.sendTakeBookFromShelf(pos, bookId);
    }
}
