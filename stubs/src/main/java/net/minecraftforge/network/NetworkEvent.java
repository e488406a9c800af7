// Stand-in for Forge's NetworkEvent (not the real class): its Context comes with each message a handler receives.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {

    public static class Context {
        private final BlockableEventLoop receiver;
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** receiver: the loop of the receiving side; sender: the sending player on the server, null on the client. */
        public Context(BlockableEventLoop receiver, ServerPlayer sender) {
            this.receiver = receiver;
            this.sender = sender;
        }

        /** Runs the work on the receiving side's loop, on its next turn. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            receiver.execute(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        }

        /** The player who sent the message, when the server receives it; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
