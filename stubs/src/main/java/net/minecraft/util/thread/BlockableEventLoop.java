// Stand-in for Minecraft's BlockableEventLoop (not the real class): a queue of work that its owner (the server or the
// client) runs on its turn of the game loop. Any thread may queue work.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BlockableEventLoop implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(BlockableEventLoop.class);

    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private volatile Consumer<Exception> errorListener;

    /** Queues the work; it runs on the owner's next turn. */
    @Override
    public void execute(Runnable r) {
        // Always queued, even from the owner's thread; Minecraft's loop runs such work at once
        // there.
        pendingRunnables.add(r);
    }

    /** Runs queued work until the queue is empty, work queued meanwhile included; true if any ran. */
    public boolean runAllTasks() {
        boolean ran = false;
        Runnable r;
        while ((r = pendingRunnables.poll()) != null) {
            ran = true;
            try {
                r.run();
            } catch (Exception e) {
                // As in the game, a failing task is logged and the loop goes on.
                LOGGER.error("Error executing task on {}", getClass().getSimpleName(), e);
                Consumer<Exception> listener = errorListener;
                if (listener != null) listener.accept(e);
            }
        }
        return ran;
    }

    public boolean hasPendingTasks() {
        return !pendingRunnables.isEmpty();
    }

    /** For the game's start: told of every task that fails, so it can show the error. */
    public void setErrorListener(Consumer<Exception> listener) {
        this.errorListener = listener;
    }
}
