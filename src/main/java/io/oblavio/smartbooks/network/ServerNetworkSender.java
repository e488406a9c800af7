/*
 * Static forwarder for server-to-player messages (book content sync, opening the book screen,
 * opening a shelf view), each handed to the IServerNetworkSender last passed to register. Calls
 * made before registration, or after registering null, are dropped silently.
 */
package io.oblavio.smartbooks.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public class ServerNetworkSender {
    private static IServerNetworkSender instance;

    public static void register(IServerNetworkSender sender) {
        // Only one sender is held, so each call replaces the previous one.
        instance = sender;
    }

    public static void syncBookToPlayer(ServerPlayer player, String bookId, String json, int pagesCount) {
        if (instance != null) instance.syncBookToPlayer(player, bookId, json, pagesCount);
    }

    public static void sendOpenScreenToPlayer(ServerPlayer player, InteractionHand hand, boolean edit, String bookId) {
        if (instance != null) instance.sendOpenScreenToPlayer(player, hand, edit, bookId);
    }

    /**
     * The JSON string is passed on as given; nothing here builds or checks it.
     */
    public static void sendOpenShelfToPlayer(ServerPlayer player, BlockPos pos, String bookListJson) {
        if (instance != null) instance.sendOpenShelfToPlayer(player, pos, bookListJson);
    }
}
