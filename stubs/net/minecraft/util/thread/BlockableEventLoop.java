// Stand-in for Minecraft: a task queue, run by the thread that polls it.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.*;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /**
     * Always queues, whereas Minecraft runs a task at once on its own thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public void executeBlocking(Runnable task) { CompletableFuture.runAsync(task, this).join(); }

    public boolean pollTask() {
        Runnable task = tasks.poll();
        if (task != null) {
            task.run();
        }
        return task != null;
    }
}
