/*
 * Entry point that Forge loads under the mod id smartbooks. Its constructor runs shared item and
 * block setup, attaches handlers to the mod event bus, and registers itself on the game event bus
 * for commands. During common setup it registers the channel's packets and installs a server-side
 * sender that pushes book data and open-screen messages to single players. Book headers and page
 * images travel as chunked transfers keyed by a transfer id built from the book id. Registry
 * events add the bookshelf block, its block entity type and the items, and the creative-tab event
 * lists them.
 */
package io.oblavio.smartbooks;

import io.oblavio.smartbooks.block.BookshelfBlockEntity;
import io.oblavio.smartbooks.block.ModBlocks;
import io.oblavio.smartbooks.book.BookStorage;
import io.oblavio.smartbooks.command.SmartBooksCommand;
import io.oblavio.smartbooks.item.ModItems;
import io.oblavio.smartbooks.network.IServerNetworkSender;
import io.oblavio.smartbooks.network.ServerNetworkSender;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegisterEvent;

@Mod("smartbooks")
public class ExampleMod {
	public ExampleMod() {
		// Shared setup runs first in the constructor, so it finishes before any listener attached
		// below can be invoked.
		CommonClass.init();
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		bus.addListener(this::commonSetup);
		bus.addListener(this::onBuildCreativeContents);
		bus.addListener(this::onRegisterContents);
		// Registering the instance on the Forge game bus lets the @SubscribeEvent methods below
		// receive server and command events. The three listeners above go to the mod bus instead.
		MinecraftForge.EVENT_BUS.register(this);
	}
	private void commonSetup(FMLCommonSetupEvent event) {
		// Channel messages get their ids before the sender that uses them is installed.
		ForgeNetworkHandler.init();
		ServerNetworkSender.register(
		        new IServerNetworkSender() {
					// Splits one payload into SyncChunkPacket pieces that share the transferId,
					// each carrying its index and the total count, and sends them in index order
					// to one player.
					private void sendChunked(ServerPlayer player, String transferId, byte[] fullData) {
						final int CHUNK_SIZE = 20000; 
						// The count rounds up. For example, 45000 bytes gives ceil(2.25) = 3
						// chunks covering 0-20000, 20000-40000 and 40000-45000, and the last chunk
						// holds 5000 bytes.
						int totalChunks = (int) Math.ceil((double) fullData.length / CHUNK_SIZE);
						// An empty payload gives totalChunks 0. Rather than sending nothing, one
						// empty chunk with index 0 of total 1 goes out, so the transfer id still
						// reaches the player.
						if (totalChunks == 0) {
							ForgeNetworkHandler.CHANNEL.send(
									PacketDistributor.PLAYER.with(() -> player),
									new ForgeNetworkHandler.SyncChunkPacket(transferId, 0, 1, new byte[0])
							);
							return;
						}
						for (int i = 0; i < totalChunks; i++) {
							int start = i * CHUNK_SIZE;
							// Math.min trims the final chunk to the bytes actually left, so no
							// copy reads past the end of fullData.
							int end = Math.min(fullData.length, start + CHUNK_SIZE);
							byte[] chunk = new byte[end - start];
							System.arraycopy(fullData, start, chunk, 0, chunk.length);
							ForgeNetworkHandler.CHANNEL.send(
									PacketDistributor.PLAYER.with(() -> player),
									new ForgeNetworkHandler.SyncChunkPacket(transferId, i, totalChunks, chunk)
							);
						}
					}
		            // Sends the header JSON as UTF-8 under the id bookId|header, then each stored
		            // page image under bookId|page|i for i from 0 to pagesCount-1. A page for
		            // which loadPageImage returns null is skipped, so the player gets no transfer
		            // for that index.
		            @Override
		            public void syncBookToPlayer(ServerPlayer player, String bookId, String json, int pagesCount) {
		                byte[] jsonBytes = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		                sendChunked(player, bookId + "|header", jsonBytes);
		                java.io.File bookDir = BookStorage.getServerBookDir(player.f_8924_, bookId);
		                for (int i = 0; i < pagesCount; i++) {
		                    byte[] png = BookStorage.loadPageImage(bookDir, i);
		                    if (png != null) {
		                        sendChunked(player, bookId + "|page|" + i, png);
		                    }
		                }
		            }
		            // Sends one unchunked OpenScreenPacket with the hand, the edit flag and the
		            // book id.
		            @Override
		            public void sendOpenScreenToPlayer(ServerPlayer player, InteractionHand hand, boolean edit, String bookId) {
		                ForgeNetworkHandler.CHANNEL.send(
		                        PacketDistributor.PLAYER.with(() -> player),
		                        new ForgeNetworkHandler.OpenScreenPacket(hand, edit, bookId)
		                );
		            }
				    // Sends the shelf position and the whole book-list JSON in one
				    // OpenShelfPacket, without chunking.
				    @Override
				    public void sendOpenShelfToPlayer(ServerPlayer player, BlockPos pos, String bookListJson) {
				        ForgeNetworkHandler.CHANNEL.send(
				                PacketDistributor.PLAYER.with(() -> player),
				                new ForgeNetworkHandler.OpenShelfPacket(pos, bookListJson)
				        );
				    }



		        }
		);
	}
	/**
	 * RegisterEvent fires once per registry, so each branch tests the key and adds only its own
	 * entries. All three branches use the id smartbooks:smart_bookshelf, which works because an id
	 * only needs to be unique within one registry.
	 */
	private void onRegisterContents(RegisterEvent event) {
		if (event.getRegistryKey().equals(Registries.f_256747_)) {
			event.register(Registries.f_256747_, new ResourceLocation("smartbooks", "smart_bookshelf"), ModBlocks.SMART_BOOKSHELF_SUPPLIER::get);
		}
		// Block entity
		if (event.getRegistryKey().equals(Registries.f_256922_)) {
			// The built type is stored in ModBlocks.BOOKSHELF_BLOCK_ENTITY_TYPE first, and the
			// supplier on the next line returns that stored field. The type is tied to the block
			// that SMART_BOOKSHELF_SUPPLIER yields.
			ModBlocks.BOOKSHELF_BLOCK_ENTITY_TYPE = BlockEntityType.Builder.m_155273_(BookshelfBlockEntity::new, ModBlocks.SMART_BOOKSHELF_SUPPLIER.get()).m_58966_(null);
			event.register(Registries.f_256922_, new ResourceLocation("smartbooks", "smart_bookshelf"), () -> ModBlocks.BOOKSHELF_BLOCK_ENTITY_TYPE);
		}
		// Items
		if (event.getRegistryKey().equals(Registries.f_256913_)) {
			// The bookshelf's item form wraps the same supplied block in a new BlockItem. The five
			// book colours follow, each taken from its own ModItems supplier.
			event.register(Registries.f_256913_, new ResourceLocation("smartbooks", "smart_bookshelf"),
			        () -> new BlockItem(ModBlocks.SMART_BOOKSHELF_SUPPLIER.get(), new Item.Properties()));
			event.register(Registries.f_256913_, new ResourceLocation("smartbooks", "smart_book_blue"), ModItems.SMART_BOOK_BLUE_SUPPLIER::get);
			event.register(Registries.f_256913_, new ResourceLocation("smartbooks", "smart_book_lime"), ModItems.SMART_BOOK_LIME_SUPPLIER::get);
			event.register(Registries.f_256913_, new ResourceLocation("smartbooks", "smart_book_green"), ModItems.SMART_BOOK_GREEN_SUPPLIER::get);
			event.register(Registries.f_256913_, new ResourceLocation("smartbooks", "smart_book_yellow"), ModItems.SMART_BOOK_YELLOW_SUPPLIER::get);
			event.register(Registries.f_256913_, new ResourceLocation("smartbooks", "smart_book_red"), ModItems.SMART_BOOK_RED_SUPPLIER::get);
		}
	}
	private void onBuildCreativeContents(BuildCreativeModeTabContentsEvent event) {
		// Entries are added only for this one tab key; every other tab is left untouched.
		if(event.getTabKey().equals(CreativeModeTabs.f_256869_)) {
			event.m_246326_(ModItems.SMART_BOOK_BLUE);
			event.m_246326_(ModItems.SMART_BOOK_LIME);
			event.m_246326_(ModItems.SMART_BOOK_GREEN);
			event.m_246326_(ModItems.SMART_BOOK_YELLOW);
			event.m_246326_(ModItems.SMART_BOOK_RED);
			// The bookshelf stack is added only when ModBlocks.SMART_BOOKSHELF is non-null,
			// whereas the five books are added without such a check.
			if(ModBlocks.SMART_BOOKSHELF != null)
				event.m_246342_(new ItemStack(ModBlocks.SMART_BOOKSHELF));
		}
	}
	@SubscribeEvent
	public void onServerStarting(ServerStartingEvent event) {
	}
	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		// Hands the dispatcher to SmartBooksCommand so its commands are registered whenever this
		// event fires.
		SmartBooksCommand.register(event.getDispatcher());
	}
}
