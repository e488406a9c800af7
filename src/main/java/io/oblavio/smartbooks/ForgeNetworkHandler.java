/*
 * Defines the mod's single Forge network channel and the ten message types carried on it, each
 * with a static encode, decode and handle. init assigns the message ids in registration order and
 * has to run before anything is sent. Client-to-server messages (publish header, page or chunk,
 * sync request, take book) resolve the sending player and call BookNetwork server handlers.
 * Server-to-client messages (sync header, page or chunk, open screen, open shelf) act only when
 * there is no sender, that is, on the client. Every handler queues its work onto the main thread
 * and marks the packet handled right away.
 */
package io.oblavio.smartbooks;

import io.oblavio.smartbooks.network.BookNetwork;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ForgeNetworkHandler {
	private static final String PROTOCOL_VERSION = "1";
	/**
	 * The client and server acceptance tests are both String equality with "1", so a peer must
	 * report exactly this version to use the channel.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("smartbooks", "main"),
			() -> PROTOCOL_VERSION,
			PROTOCOL_VERSION::equals,
			PROTOCOL_VERSION::equals
	);
	public static void init() {
		// Ids count up from 0 in registration order, so PublishHeaderPacket is 0 and
		// TakeBookFromShelfPacket is 9. Both sides must register in this same order, and inserting
		// or reordering a line shifts every later id.
		int id = 0;
		CHANNEL.registerMessage(id++, PublishHeaderPacket.class, PublishHeaderPacket::encode, PublishHeaderPacket::decode, PublishHeaderPacket::handle);
		CHANNEL.registerMessage(id++, PublishPagePacket.class, PublishPagePacket::encode, PublishPagePacket::decode, PublishPagePacket::handle);
		CHANNEL.registerMessage(id++, SyncHeaderPacket.class, SyncHeaderPacket::encode, SyncHeaderPacket::decode, SyncHeaderPacket::handle);
		CHANNEL.registerMessage(id++, SyncPagePacket.class, SyncPagePacket::encode, SyncPagePacket::decode, SyncPagePacket::handle);
		CHANNEL.registerMessage(id++, RequestSyncPacket.class, RequestSyncPacket::encode, RequestSyncPacket::decode, RequestSyncPacket::handle);
		CHANNEL.registerMessage(id++, OpenScreenPacket.class, OpenScreenPacket::encode, OpenScreenPacket::decode, OpenScreenPacket::handle);
		CHANNEL.registerMessage(id++, PublishChunkPacket.class, PublishChunkPacket::encode, PublishChunkPacket::decode, PublishChunkPacket::handle);
		CHANNEL.registerMessage(id++, SyncChunkPacket.class, SyncChunkPacket::encode, SyncChunkPacket::decode, SyncChunkPacket::handle);
		CHANNEL.registerMessage(id++, OpenShelfPacket.class, OpenShelfPacket::encode, OpenShelfPacket::decode, OpenShelfPacket::handle);
		CHANNEL.registerMessage(id++, TakeBookFromShelfPacket.class, TakeBookFromShelfPacket::encode, TakeBookFromShelfPacket::decode, TakeBookFromShelfPacket::handle);
	}
	/**
	 * Client-to-server message carrying a book id and that book's header JSON.
	 */
	public static class PublishHeaderPacket {
		public final String bookId;
		public final String json;
		public PublishHeaderPacket(String bookId, String json) { this.bookId = bookId; this.json = json; }
		public static void encode(PublishHeaderPacket msg, FriendlyByteBuf buf) {
			buf.m_130070_(msg.bookId);
			// The JSON goes out as UTF-8 bytes and is written last, because decode treats
			// everything still readable as the JSON.
			byte[] data = msg.json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			buf.m_130087_(data);
		}
		public static PublishHeaderPacket decode(FriendlyByteBuf buf) {
			String bookId = buf.m_130277_();
			// The byte count is all remaining readable bytes, so the book id must be read first
			// and no field may follow the JSON.
			byte[] data = buf.m_130101_(buf.readableBytes());
			String json = new String(data, java.nio.charset.StandardCharsets.UTF_8);
			return new PublishHeaderPacket(bookId, json);
		}
		public static void handle(PublishHeaderPacket msg, Supplier<NetworkEvent.Context> ctx) {
			// The work is queued for the main thread. setPacketHandled runs right after queueing,
			// before the queued work has executed.
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				// getSender is non-null only for packets that arrived at the server; otherwise the
				// header is dropped silently.
				if (player != null) BookNetwork.handlePublishHeaderOnServer(player.f_8924_, player, msg.bookId, msg.json);
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * Client-to-server upload of one page's bytes for a book, with the page's position given by
	 * pageIndex.
	 */
	public static class PublishPagePacket {
		public final String bookId;
		public final int pageIndex;
		public final byte[] bytes;
		public PublishPagePacket(String bookId, int pageIndex, byte[] bytes) { this.bookId = bookId; this.pageIndex = pageIndex; this.bytes = bytes; }
		public static void encode(PublishPagePacket msg, FriendlyByteBuf buf) {
			buf.m_130070_(msg.bookId);
			// pageIndex sits between the id and the bytes. decode reads these fields in the same
			// order and takes the rest of the buffer as the page bytes.
			buf.writeInt(msg.pageIndex);
			buf.m_130087_(msg.bytes);
		}
		public static PublishPagePacket decode(FriendlyByteBuf buf) {
			String bookId = buf.m_130277_();
			int pageIndex = buf.readInt();
			byte[] raw = buf.m_130101_(buf.readableBytes());
			return new PublishPagePacket(bookId, pageIndex, raw);
		}
		public static void handle(PublishPagePacket msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player != null) BookNetwork.handlePublishPageOnServer(player.f_8924_, player, msg.bookId, msg.pageIndex, msg.bytes);
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * Server-to-client counterpart of PublishHeaderPacket with the same layout: the id, then the
	 * JSON up to the end of the buffer.
	 */
	public static class SyncHeaderPacket {
		public final String bookId;
		public final String json;
		public SyncHeaderPacket(String bookId, String json) { this.bookId = bookId; this.json = json; }
		public static void encode(SyncHeaderPacket msg, FriendlyByteBuf buf) {
			buf.m_130070_(msg.bookId);
			byte[] data = msg.json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			buf.m_130087_(data);
		}
		public static SyncHeaderPacket decode(FriendlyByteBuf buf) {
			String bookId = buf.m_130277_();
			byte[] data = buf.m_130101_(buf.readableBytes());
			String json = new String(data, java.nio.charset.StandardCharsets.UTF_8);
			return new SyncHeaderPacket(bookId, json);
		}
		public static void handle(SyncHeaderPacket msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				// A null sender means the packet was received on the client, the only side where
				// this handler acts.
				if (ctx.get().getSender() == null) {
					BookNetwork.handleSyncHeaderOnClient(msg.bookId, msg.json);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * Server-to-client page message with the same layout as PublishPagePacket: id, int index, then
	 * the remaining bytes.
	 */
	public static class SyncPagePacket {
		public final String bookId;
		public final int pageIndex;
		public final byte[] bytes;
		public SyncPagePacket(String bookId, int pageIndex, byte[] bytes) { this.bookId = bookId; this.pageIndex = pageIndex; this.bytes = bytes; }
		public static void encode(SyncPagePacket msg, FriendlyByteBuf buf) {
			buf.m_130070_(msg.bookId);
			buf.writeInt(msg.pageIndex);
			buf.m_130087_(msg.bytes);
		}
		public static SyncPagePacket decode(FriendlyByteBuf buf) {
			String bookId = buf.m_130277_();
			int pageIndex = buf.readInt();
			byte[] raw = buf.m_130101_(buf.readableBytes());
			return new SyncPagePacket(bookId, pageIndex, raw);
		}
		public static void handle(SyncPagePacket msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				if (ctx.get().getSender() == null) {
					BookNetwork.handleSyncPageOnClient(msg.bookId, msg.pageIndex, msg.bytes);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * Client-to-server message naming only a book id. Any reply is decided by
	 * BookNetwork.handleRequestSyncOnServer.
	 */
	public static class RequestSyncPacket {
		public final String bookId;
		public RequestSyncPacket(String bookId) { this.bookId = bookId; }
		public static void encode(RequestSyncPacket msg, FriendlyByteBuf buf) {
			buf.m_130070_(msg.bookId);
		}
		public static RequestSyncPacket decode(FriendlyByteBuf buf) {
			String bookId = buf.m_130277_();
			return new RequestSyncPacket(bookId);
		}
		public static void handle(RequestSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				// Requests arriving without a sending player are ignored.
				if (player != null) {
					BookNetwork.handleRequestSyncOnServer(player.f_8924_, player, msg.bookId);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * Server-to-client message naming the hand, whether edit mode is wanted, and the book id.
	 */
	public static class OpenScreenPacket {
		public final InteractionHand hand;
		public final boolean edit;
		public final String bookId;
		public OpenScreenPacket(InteractionHand hand, boolean edit, String bookId) {
			this.hand = hand; this.edit = edit; this.bookId = bookId;
		}
		public static void encode(OpenScreenPacket msg, FriendlyByteBuf buf) {
			buf.m_130068_(msg.hand);
			buf.writeBoolean(msg.edit);
			buf.m_130070_(msg.bookId);
		}
		/**
		 * Reads the hand, the edit flag and the book id in exactly the order encode writes them; a
		 * mismatch would misread every later field.
		 */
		public static OpenScreenPacket decode(FriendlyByteBuf buf) {
			InteractionHand hand = buf.m_130066_(InteractionHand.class);
			boolean edit = buf.readBoolean();
			String bookId = buf.m_130277_();
			return new OpenScreenPacket(hand, edit, bookId);
		}
		public static void handle(OpenScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				if (ctx.get().getSender() == null) {
					BookNetwork.handleOpenScreenOnClient(msg.hand, msg.edit, msg.bookId);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * One piece of a chunked client-to-server transfer. transferId groups the pieces, chunkIndex
	 * is this piece's 0-based position and totalChunks is the count, so index 2 of 3 is the last
	 * piece.
	 */
	public static class PublishChunkPacket {
		public final String transferId;
		public final int chunkIndex;
		public final int totalChunks;
		public final byte[] chunkData;
		public PublishChunkPacket(String transferId, int chunkIndex, int totalChunks, byte[] chunkData) {
			this.transferId = transferId;
			this.chunkIndex = chunkIndex;
			this.totalChunks = totalChunks;
			this.chunkData = chunkData;
		}
		public static void encode(PublishChunkPacket msg, FriendlyByteBuf buf) {
			buf.m_130070_(msg.transferId);
			buf.writeInt(msg.chunkIndex);
			buf.writeInt(msg.totalChunks);
			// chunkData is written last because decode takes every remaining readable byte as the
			// chunk body.
			buf.m_130087_(msg.chunkData);
		}
		public static PublishChunkPacket decode(FriendlyByteBuf buf) {
			String transferId = buf.m_130277_();
			int idx = buf.readInt();
			int tot = buf.readInt();
			byte[] data = buf.m_130101_(buf.readableBytes());
			return new PublishChunkPacket(transferId, idx, tot, data);
		}
		/**
		 * Each chunk is passed on as it arrives; any gathering by transferId happens in
		 * BookNetwork.handleChunkOnServer.
		 */
		public static void handle(PublishChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player != null) BookNetwork.handleChunkOnServer(player.f_8924_, player, msg.transferId, msg.chunkIndex, msg.totalChunks, msg.chunkData);
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * Server-to-client chunk with the same layout. sendChunked in ExampleMod produces these,
	 * including a single empty chunk with index 0 of total 1 for an empty payload.
	 */
	public static class SyncChunkPacket {
		public final String transferId;
		public final int chunkIndex;
		public final int totalChunks;
		public final byte[] chunkData;
		public SyncChunkPacket(String transferId, int chunkIndex, int totalChunks, byte[] chunkData) {
			this.transferId = transferId;
			this.chunkIndex = chunkIndex;
			this.totalChunks = totalChunks;
			this.chunkData = chunkData;
		}
		public static void encode(SyncChunkPacket msg, FriendlyByteBuf buf) {
			buf.m_130070_(msg.transferId);
			buf.writeInt(msg.chunkIndex);
			buf.writeInt(msg.totalChunks);
			buf.m_130087_(msg.chunkData);
		}
		public static SyncChunkPacket decode(FriendlyByteBuf buf) {
			String transferId = buf.m_130277_();
			int idx = buf.readInt();
			int tot = buf.readInt();
			byte[] data = buf.m_130101_(buf.readableBytes());
			return new SyncChunkPacket(transferId, idx, tot, data);
		}
		public static void handle(SyncChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				if (ctx.get().getSender() == null) {
					// Chunks go to BookNetwork.handleChunkOnClient one at a time, in whatever
					// order they are processed.
					BookNetwork.handleChunkOnClient(msg.transferId, msg.chunkIndex, msg.totalChunks, msg.chunkData);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}
	/**
	 * Server-to-client message carrying a block position and a book-list JSON for
	 * BookNetwork.handleOpenShelfOnClient.
	 */
	public static class OpenShelfPacket {
	    public final BlockPos pos;
	    public final String bookListJson;
	    public OpenShelfPacket(BlockPos pos, String bookListJson) {
	        this.pos = pos;
	        this.bookListJson = bookListJson;
	    }
	    public static void encode(OpenShelfPacket msg, FriendlyByteBuf buf) {
	        buf.m_130064_(msg.pos);
	        byte[] json = msg.bookListJson.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	        buf.m_130087_(json);
	    }
	    public static OpenShelfPacket decode(FriendlyByteBuf buf) {
	        BlockPos pos = buf.m_130135_();
	        // The JSON is whatever remains in the buffer after the position, decoded as UTF-8 to
	        // match encode.
	        byte[] json = buf.m_130101_(buf.readableBytes());
	        return new OpenShelfPacket(pos, new String(json, java.nio.charset.StandardCharsets.UTF_8));
	    }
	    public static void handle(OpenShelfPacket msg, Supplier<NetworkEvent.Context> ctx) {
	        ctx.get().enqueueWork(() -> {
	            if (ctx.get().getSender() == null) {
	                BookNetwork.handleOpenShelfOnClient(msg.pos, msg.bookListJson);
	            }
	        });
	        ctx.get().setPacketHandled(true);
	    }
	}
	/**
	 * Client-to-server message naming a block position and the book id to take from there.
	 */
	public static class TakeBookFromShelfPacket {
	    public final BlockPos pos;
	    public final String bookId;
	    public TakeBookFromShelfPacket(BlockPos pos, String bookId) { this.pos = pos; this.bookId = bookId; }
	    public static void encode(TakeBookFromShelfPacket msg, FriendlyByteBuf buf) {
	        buf.m_130064_(msg.pos);
	        buf.m_130070_(msg.bookId);
	    }
	    public static TakeBookFromShelfPacket decode(FriendlyByteBuf buf) {
	        // Java evaluates constructor arguments left to right, so the position is read before
	        // the book id, matching the order encode writes them.
	        return new TakeBookFromShelfPacket(buf.m_130135_(), buf.m_130277_());
	    }
	    public static void handle(TakeBookFromShelfPacket msg, Supplier<NetworkEvent.Context> ctx) {
	        ctx.get().enqueueWork(() -> {
	            ServerPlayer player = ctx.get().getSender();
	            // Requests without a sending player, meaning ones that did not arrive at the
	            // server, are dropped.
	            if (player != null) BookNetwork.handleTakeBookFromShelf(player.f_8924_, player, msg.pos, msg.bookId);
	        });
	        ctx.get().setPacketHandled(true);
	    }
	}
}
