// Stand-in for Forge's SimpleChannel (not the real class): a mod's channel of messages between the client and the
// integrated server of this one process. A message is written into a FriendlyByteBuf, read back on the receiving side's
// turn of the loop and handed to its handler there.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, MessageType<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
                         Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Index " + index + " is taken on " + name);
        MessageType<MSG> type = new MessageType<>(index, encoder, decoder, messageConsumer);
        byIndex.put(index, type);
        byClass.put(messageType, type);
    }

    /** From the server to the target players' clients. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        // Both sides run the same mod, so the channel is present on the client when the client accepts this version.
        if (!clientAcceptedVersions.test(version)) {
            LOGGER.warn("Channel {} version {} is not accepted by the client; message dropped", name, version);
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // The one client of this process is the connection of the player it plays.
        Player clientPlayer = minecraft == null ? null : minecraft.f_91074_;
        for (ServerPlayer player : target.getPlayers()) {
            if (clientPlayer == null || !clientPlayer.m_20148_().equals(player.m_20148_())) continue;
            FriendlyByteBuf buf = encode(message);
            minecraft.execute(() -> receive(buf, minecraft, null));
        }
    }

    /** From the client to the server of this process; the sender is the server's player of the client's player. */
    public <MSG> void sendToServer(MSG message) {
        if (!serverAcceptedVersions.test(version)) {
            LOGGER.warn("Channel {} version {} is not accepted by the server; message dropped", name, version);
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft minecraft = Minecraft.m_91087_();
        if (server == null || minecraft == null || minecraft.f_91074_ == null) {
            LOGGER.warn("Not connected to a server; message on {} dropped", name);
            return;
        }
        UUID id = minecraft.f_91074_.m_20148_();
        ServerPlayer sender = server.getPlayer(id);
        if (sender == null) {
            LOGGER.warn("The server has no player {}; message on {} dropped", id, name);
            return;
        }
        FriendlyByteBuf buf = encode(message);
        server.execute(() -> receive(buf, server, sender));
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        MessageType<MSG> type = (MessageType<MSG>) byClass.get(message.getClass());
        if (type == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(type.index);
        type.encoder.accept(message, buf);
        return buf;
    }

    private void receive(FriendlyByteBuf buf, BlockableEventLoop side, ServerPlayer sender) {
        int index = buf.readUnsignedByte();
        MessageType<?> type = byIndex.get(index);
        if (type == null) {
            LOGGER.warn("Unknown message index {} on {}", index, name);
            return;
        }
        type.handle(buf, new NetworkEvent.Context(side, sender));
    }

    private record MessageType<MSG>(int index, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, MSG> decoder,
                                    BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        void handle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            MSG message = decoder.apply(buf);
            handler.accept(message, () -> context);
        }
    }
}
