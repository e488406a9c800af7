// Stand-in for Minecraft's Packet (not the real class): a message between server and client, written into a buffer.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

public interface Packet<T> {
    void write(FriendlyByteBuf buf);
}
