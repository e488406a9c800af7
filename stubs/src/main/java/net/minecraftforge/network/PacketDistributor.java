// Stand-in for Forge's PacketDistributor (not the real class): says which clients a server's message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** To one player: with(() -> player). */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        T target = input.get();
        if (!(target instanceof ServerPlayer player)) throw new IllegalArgumentException("Not a player: " + target);
        return new PacketTarget(List.of(player));
    }

    /** The players a message goes to. */
    public static class PacketTarget {
        private final List<ServerPlayer> players;

        PacketTarget(List<ServerPlayer> players) {
            this.players = players;
        }

        public List<ServerPlayer> getPlayers() {
            return players;
        }
    }
}
