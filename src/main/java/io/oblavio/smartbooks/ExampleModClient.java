/*
 * Wires the client side of the book system at startup: a screen opener for held books, screen
 * handlers that BookNetwork calls, an INetworkSender that sends book data to the server, and
 * receivers for server packets. Each server packet is decoded on the networking thread and passed
 * to a BookNetwork handle method on the client thread through execute. Screen opening goes
 * receiver, then BookNetwork handler, then ClientScreenRegistry, then a new screen. Outgoing book
 * JSON and page images are split into numbered chunks sent on PUBLISH_CHUNK.
 */
package io.oblavio.smartbooks;

import com.google.gson.Gson;

import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookRenderer;
import io.oblavio.smartbooks.client.ClientScreenRegistry;
import io.oblavio.smartbooks.client.SmartBookEditorScreen;
import io.oblavio.smartbooks.client.SmartBookReaderScreen;
import io.oblavio.smartbooks.client.SmartBookshelfScreen;
import io.oblavio.smartbooks.network.BookNetwork;
import io.oblavio.smartbooks.network.INetworkSender;
import io.oblavio.smartbooks.network.NetworkSender;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_310;

public class ExampleModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // 1. Явно указываем, какой обработчик экранов использовать на этом клиенте.
        ClientScreenRegistry.register((stack, hand, edit) -> {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> { // Запускаем в главном потоке
                // The edit flag alone picks the editor or the reader screen; both get the same
                // stack and hand.
                if (edit) {
                    mc.method_1507(new SmartBookEditorScreen(stack, hand));
                } else {
                    mc.method_1507(new SmartBookReaderScreen(stack, hand));
                }
            });
        });

        // 2. Привязываем обработчики открытия экранов из BookNetwork к клиенту.
        BookNetwork.setShelfScreenHandler((pos, bookListJson) -> {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> mc.method_1507(new SmartBookshelfScreen(pos, bookListJson)));
        });

        BookNetwork.setScreenHandler((hand, edit, bookId) -> {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> {
                // The player may be absent, for example when no world is loaded, so the whole open
                // is skipped then.
                class_1657 player = mc.field_1724;
                if (player != null) {
                    class_1799 stack = player.method_5998(hand);
                    // An empty hand stack opens nothing, so no book_id is written to it.
                    if (!stack.method_7960()) {
                        // The server-sent id is stored under "book_id" on the held stack before
                        // the screen is built, so the screen gets a stack that already carries
                        // that id.
                        stack.method_7948().method_10582("book_id", bookId);
                        ClientScreenRegistry.open(stack, hand, edit);
                    }
                }
            });
        });

        NetworkSender.register(new INetworkSender() {

            // Each packet holds transferId, chunk index, total chunk count, then the byte slice,
            // in that order. For 45,000 bytes, ceil(45000/20000) = 3 chunks: bytes 0–20000,
            // 20000–40000 and 40000–45000 (5,000 bytes).
            private void sendChunked(String transferId, byte[] fullData) {
                int chunkSize = 20000;
                int totalChunks = (int) Math.ceil((double) fullData.length / chunkSize);
                // Empty data gives zero chunks, so one packet marked index 0 of 1 with an empty
                // array is sent instead of none.
                if (totalChunks == 0) {
                    class_2540 buf = PacketByteBufs.create();
                    buf.method_10814(transferId); buf.writeInt(0); buf.writeInt(1); buf.method_10813(new byte[0]);
                    ClientPlayNetworking.send(BookNetwork.PUBLISH_CHUNK, buf);
                    return;
                }
                for (int i = 0; i < totalChunks; i++) {
                    int start = i * chunkSize;
                    // Math.min trims the last chunk to the bytes that remain, so the copy never
                    // reads past the array.
                    int end = Math.min(fullData.length, start + chunkSize);
                    byte[] chunk = new byte[end - start];
                    System.arraycopy(fullData, start, chunk, 0, chunk.length);
                    class_2540 buf = PacketByteBufs.create();
                    buf.method_10814(transferId); buf.writeInt(i); buf.writeInt(totalChunks); buf.method_10813(chunk);
                    ClientPlayNetworking.send(BookNetwork.PUBLISH_CHUNK, buf);
                }
            }

            @Override
            public void sendPublishBook(BookData bookData) {
                byte[] bytes = new Gson().toJson(bookData).getBytes(StandardCharsets.UTF_8);
                // The header and each page use their own transfer id ("<id>|header",
                // "<id>|page|<i>"), so their chunks travel as separate transfers.
                sendChunked(bookData.id + "|header", bytes);
                for (int i = 0; i < bookData.pages.size(); i++) {
                    try {
                        byte[] bytes2 = BookRenderer.renderPageAsJpeg(bookData.pages.get(i), 0.88F);
                        sendChunked(bookData.id + "|page|" + i, bytes2);
                    } catch (Exception e) {
                        Constants.LOG.error("Failed to render and send page " + i, e);
                    }
                }
            }

            @Override
            public void requestBookSync(String bookId) {
                class_2540 buf = PacketByteBufs.create();
                buf.method_10814(bookId);
                ClientPlayNetworking.send(BookNetwork.REQUEST_SYNC, buf);
            }

            @Override
            public void sendQuickSync(BookData bookData) {
                // Sends only the JSON header, with no page images, using the same header transfer
                // id as a full publish.
                byte[] bytes = new Gson().toJson(bookData).getBytes(StandardCharsets.UTF_8);
                sendChunked(bookData.id + "|header", bytes);
            }

            @Override
            public void sendTakeBookFromShelf(class_2338 pos, String bookId) {
                class_2540 buf = PacketByteBufs.create();
                // Position is written before the book id; the reading side has to read the fields
                // in this same order.
                buf.method_10807(pos);
                buf.method_10814(bookId);
                ClientPlayNetworking.send(BookNetwork.SHELF_TAKE_BOOK, buf);
            }
        });

        // --- Регистрация остальных клиентских ресиверов ---
        ClientPlayNetworking.registerGlobalReceiver(BookNetwork.SYNC_CHUNK, (client, handler, buf, responseSender) -> {
            // The reads must follow the order in which the server writes these fields. Every field
            // is read here, and only the decoded values are passed into the client-thread task.
            String transferId = buf.method_19772();
            int chunkIndex = buf.readInt();
            int totalChunks = buf.readInt();
            byte[] chunkData = buf.method_10803(Integer.MAX_VALUE);
            client.execute(() -> BookNetwork.handleChunkOnClient(transferId, chunkIndex, totalChunks, chunkData));
        });

        ClientPlayNetworking.registerGlobalReceiver(BookNetwork.SYNC_HEADER, (client, handler, buf, responseSender) -> {
            String bookId = buf.method_19772();
            byte[] bytes = buf.method_10803(Integer.MAX_VALUE);
            String json = new String(bytes, StandardCharsets.UTF_8);
            client.execute(() -> BookNetwork.handleSyncHeaderOnClient(bookId, json));
        });

        ClientPlayNetworking.registerGlobalReceiver(BookNetwork.SYNC_PAGE, (client, handler, buf, responseSender) -> {
            String bookId = buf.method_19772();
            int index = buf.readInt();
            byte[] bytes = buf.method_10803(Integer.MAX_VALUE);
            client.execute(() -> BookNetwork.handleSyncPageOnClient(bookId, index, bytes));
        });

        ClientPlayNetworking.registerGlobalReceiver(BookNetwork.OPEN_SCREEN, (client, handler, buf, responseSender) -> {
            // Hand is read as an enum, followed by the edit flag and the book id, which are passed
            // on to BookNetwork.
            class_1268 hand = buf.method_10818(class_1268.class);
            boolean edit = buf.readBoolean();
            String bookId = buf.method_19772();
            client.execute(() -> BookNetwork.handleOpenScreenOnClient(hand, edit, bookId));
        });

        ClientPlayNetworking.registerGlobalReceiver(BookNetwork.OPEN_SHELF, (client, handler, buf, responseSender) -> {
            class_2338 pos = buf.method_10811();
            // The book list comes as raw bytes and is decoded as UTF-8 JSON text before the shelf
            // screen handler receives it.
            byte[] bytes = buf.method_10803(Integer.MAX_VALUE);
            String bookListJson = new String(bytes, StandardCharsets.UTF_8);
            client.execute(() -> BookNetwork.handleOpenShelfOnClient(pos, bookListJson));
        });
    }
}
