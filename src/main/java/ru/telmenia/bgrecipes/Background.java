/*
 * Runs JEI start and stop work on one low-priority daemon worker thread, and wraps the JEI plugin
 * calls made from that worker so they can be cancelled or moved to the render thread. A logout or
 * shutdown increments an epoch counter. A start task still running under an older epoch then sees
 * cancelled() as true and skips its remaining plugin calls. Plugin calls that stay on the worker
 * run under the CALL lock, which lets the logout handler wait for a call already in progress. The
 * current phase name comes through stage() and is read each time a wrapped call runs.
 */
package ru.telmenia.bgrecipes;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = BackgroundRecipes.ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class Background {

    private static final Logger LOG = LogUtils.getLogger();
    private static final ReentrantLock CALL = new ReentrantLock();
    /**
     * Counts logouts and shutdowns. A start task keeps the value it had at submission, and any
     * later change marks that task's remaining plugin calls as cancelled.
     */
    private static final AtomicInteger EPOCH = new AtomicInteger();

    // The executor's thread, recorded when the thread factory creates it.
    private static volatile Thread worker;
    /**
     * With a single thread, start and stop tasks run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "JEI Background Start");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        worker = thread;
        return thread;
    });

    /**
     * Epoch of the start task now running, or -1 when idle or running a stop task. While it is -1,
     * cancelled() is always false.
     */
    private static volatile int running = -1;

    // The phase that is running right now. Written by the worker as it moves on.
    private static volatile String stage = "";

    // JEI phases whose plugin calls are run on the render thread.
    private static final Set<String> RENDER_THREAD = Set.of(
            "Sending Runtime",
            "Sending Runtime Unavailable");

    // Plugins whose calls are always run on the render thread, whatever phase they run in.
    private static final Set<String> RENDER_THREAD_PLUGINS = Set.of(
            "enderio:base");

    private Background() {
    }

    public static void run(Runnable work, boolean start) {
        // The epoch is captured on the caller's thread at submission, not when the task begins.
        // For example, a task submitted at epoch 3 followed by a logout that makes EPOCH 4 finds
        // its plugin calls cancelled as soon as it starts.
        int callEpoch = EPOCH.get();

        WORKER.execute(() -> {
            // Stop tasks set -1, so guarded calls inside them are never cancelled.
            running = start ? callEpoch : -1;

            var started = System.nanoTime();
            try {
                work.run();
            } catch (Throwable t) {
                LOG.error("JEI {} failed in the background", start ? "start" : "stop", t);
            } finally {
                // Checked before running is reset, so the log line reports whether a logout
                // happened during this start.
                boolean left = start && callEpoch != EPOCH.get();
                running = -1;
                if (start) {
                    LOG.info(left ? "JEI start for a world already left ended after {} ms"
                                    : "JEI started in the background in {} ms",
                            (System.nanoTime() - started) / 1_000_000);
                }
            }
        });

        if (start) {
            LOG.info("JEI start moved to the background");
        }
    }

    public static <T> Consumer<T> guard(Consumer<T> call) {
        // Calls from any thread other than the worker come back unwrapped and run as JEI would run
        // them.
        if (Thread.currentThread() != worker) {
            return call;
        }

        return context -> {
            if (cancelled()) {
                return;
            }

            // The context is cast to IModPlugin, and its plugin uid is compared by its string form
            // with the plugin set.
            if (RENDER_THREAD.contains(stage) || RENDER_THREAD_PLUGINS.contains(String.valueOf(((IModPlugin) context).getPluginUid()))) {
                // executeBlocking holds the worker until the render thread has run the call.
                // Cancellation is checked again there because a logout may happen while the call
                // waits in the queue.
                Minecraft.getInstance().executeBlocking(() -> {
                    if (!cancelled()) {
                        call.accept(context);
                    }
                });
                return;
            }

            // Holding the lock for the whole call is what lets onLoggingOut wait until the call
            // finishes.
            CALL.lock();
            try {
                if (!cancelled()) {
                    call.accept(context);
                }
            } finally {
                CALL.unlock();
            }
        };
    }

    /**
     * Records which JEI phase is running now, so the calls from a phase that
     * expects the render thread are given it.
     */
    public static void stage(String name) {
        if (onWorker()) {
            stage = name;
        }
    }

    public static boolean onWorker() {
        return Thread.currentThread() == worker;
    }

    private static boolean cancelled() {
        int callEpoch = running;
        return callEpoch >= 0 && callEpoch != EPOCH.get();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Incremented first, so any guarded call that has not begun yet is skipped.
        EPOCH.incrementAndGet();

        // With no start task running there is nothing to wait for.
        if (running < 0) {
            return;
        }

        // Wait briefly for a plugin call already in progress to finish.
        try {
            // tryLock succeeds only once no worker call holds the lock, and the lock is released
            // at once. After ten seconds the handler stops waiting and returns.
            if (CALL.tryLock(10, TimeUnit.SECONDS)) {
                CALL.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SubscribeEvent
    public static void onShutdown(GameShuttingDownEvent event) {
        // Shutdown only cancels the rest of a running start and does not wait.
        EPOCH.incrementAndGet();
    }
}
