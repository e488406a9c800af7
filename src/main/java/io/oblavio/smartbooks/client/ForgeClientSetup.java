/*
 * Runs once at client setup and wires the client side into the shared networking code by
 * registering four callbacks: a screen opener, two packet screen handlers and a network sender.
 * The item packet handler writes the received book id onto the held stack and then goes through
 * ClientScreenRegistry, so it relies on the opener registered first. Screen work is queued with
 * the client's execute so it runs on the main client thread. Outgoing book data is cut into
 * fixed-size chunks keyed by a transfer id built from the book id.
 */
package io.oblavio.smartbooks.client;

import io.oblavio.smartbooks.Constants;
import io.oblavio.smartbooks.ForgeNetworkHandler;
import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookRenderer;
import io.oblavio.smartbooks.network.BookNetwork;
import io.oblavio.smartbooks.network.INetworkSender;
import io.oblavio.smartbooks.network.NetworkSender;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribes on the mod event bus and only on the client distribution, so none of these client
 * classes load on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "smartbooks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ForgeClientSetup {

    @SubscribeEvent
    public static void clientSetup(final FMLClientSetupEvent event) {
        // Register screen opener so network handlers can open screens without client references
        ClientScreenRegistry.register((stack, hand, edit) -> {
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                // The edit flag from the packet picks the editor screen; otherwise the same stack
                // opens read-only.
                if (edit) {
                    mc.m_91152_(new SmartBookEditorScreen(stack, hand));
                } else {
                    mc.m_91152_(new SmartBookReaderScreen(stack, hand));
                }
            });
        });

        // Register screen handler for shelf packets
        BookNetwork.setShelfScreenHandler((shelfPos, bookListJson) -> {
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> mc.m_91152_(new SmartBookshelfScreen(shelfPos, bookListJson)));
        });

        // Register screen handler for item packets
        BookNetwork.setScreenHandler((hand, edit, bookId) -> {
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                // If there is no local player yet, the packet is dropped and no screen opens.
                Player player = mc.f_91074_;
                if (player != null) {
                    ItemStack stack = player.m_21120_(hand);
                    if (!stack.m_41619_()) {
                        // The packet's book id is written onto the held stack under book_id before
                        // opening, so the screen reads the id the server sent.
                        stack.m_41784_().m_128359_("book_id", bookId);
                        ClientScreenRegistry.open(stack, hand, edit);
                    }
                }
            });
        });

        // Register network sender
        NetworkSender.register(new INetworkSender() {
            private void sendChunked(String transferId, byte[] fullData) {
                // Example: 45,000 bytes gives ceil(2.25) = 3 chunks covering 0–20000, 20000–40000
                // and 40000–45000, the last one 5,000 bytes long.
                int chunkSize = 20000;
                int totalChunks = (int) Math.ceil((double) fullData.length / chunkSize);
                // Empty data gives zero chunks, so one empty packet marked as chunk 0 of 1 is sent
                // instead and the transfer id still goes out.
                if (totalChunks == 0) {
                    ForgeNetworkHandler.CHANNEL.sendToServer(new ForgeNetworkHandler.PublishChunkPacket(transferId, 0, 1, new byte[0]));
                    return;
                }

                for (int i = 0; i < totalChunks; i++) {
                    int start = i * chunkSize;
                    int end = Math.min(fullData.length, start + chunkSize);
                    byte[] chunk = new byte[end - start];
                    System.arraycopy(fullData, start, chunk, 0, chunk.length);
                    ForgeNetworkHandler.CHANNEL.sendToServer(new ForgeNetworkHandler.PublishChunkPacket(transferId, i, totalChunks, chunk));
                }
            }

            @Override
            public void sendPublishBook(BookData bookData) {
                // 1. Send Text header
                byte[] headerBytes = new com.google.gson.Gson().toJson(bookData).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                // The header travels under "<id>|header" and each page under "<id>|page|<index>",
                // so their chunk streams stay separate.
                sendChunked(bookData.id + "|header", headerBytes);

                // 2. Render and send each page
                for (int i = 0; i < bookData.pages.size(); i++) {
                    try {
                        byte[] pageBytes = BookRenderer.renderPageAsJpeg(
                                bookData.pages.get(i), 0.88F);
                        sendChunked(bookData.id + "|page|" + i, pageBytes);
                    } catch (Exception e) {
                        Constants.LOG.error("Failed to render and send page " + i, e);
                    }
                }
            }

            @Override
            public void requestBookSync(String bookId) {
                ForgeNetworkHandler.CHANNEL.sendToServer(new ForgeNetworkHandler.RequestSyncPacket(bookId));
            }

            @Override
            public void sendQuickSync(BookData bookData) {
                // Same header transfer as publishing, but no pages are rendered or sent.
                byte[] headerBytes = new com.google.gson.Gson().toJson(bookData).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                sendChunked(bookData.id + "|header", headerBytes);
            }

            @Override
            public void sendTakeBookFromShelf(net.minecraft.core.BlockPos pos, String bookId) {
                ForgeNetworkHandler.CHANNEL.sendToServer(new ForgeNetworkHandler.TakeBookFromShelfPacket(pos, bookId));
            }
        });
    }
}
