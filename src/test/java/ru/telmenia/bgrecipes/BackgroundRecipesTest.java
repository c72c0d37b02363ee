/*
 * Drives the mod's startup pieces directly and checks the dark-mode message, which mixins the
 * plugin allows, the order and thread of JEI plugin calls, how leaving cuts a start short, and
 * which queues the worker runs. Recorders and tasks append to Example's shared CALLS list, and
 * each expected entry ends with a thread name, so one assertion checks both order and thread.
 * await spins until enough entries arrive, and reset restores the mods and empties CALLS after
 * every test.
 */
package ru.telmenia.bgrecipes;

import static host.Example.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.List;
import java.util.concurrent.*;

import dev.emi.emi.jemi.impl.JemiRecipeSlotBuilder;
import mezz.jei.api.gui.placement.*;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.Minecraft;
import net.minecraft.util.thread.BlockableEventLoop;
import net.neoforged.bus.api.*;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.junit.jupiter.api.*;

import ru.telmenia.bgrecipes.mixin.Plugin;

// The launcher stand-in applied the mixins, with jei and emi installed; the test thread renders.
class BackgroundRecipesTest {
    /**
     * Making it sets Minecraft.getInstance, so whatever the mod queues for the client lands here,
     * and only this thread's pollTask runs it.
     */
    static final Minecraft MINECRAFT = new Minecraft();

    // Waits for that many calls, five seconds at most, running the render thread's tasks or not.
    static void await(int calls, boolean render) {
        // A timeout returns without failing, and the assertion that follows then shows what did
        // arrive.
        long end = System.nanoTime() + 5_000_000_000L;
        while (CALLS.size() < calls && System.nanoTime() < end) {
            if (render) {
                MINECRAFT.pollTask();
            }
        }
    }

    /**
     * ModList reads the mods property, so it is set before a new Plugin is loaded and asked about
     * one mixin.
     */
    static boolean applies(String mods, String mixin) {
        System.setProperty("mods", mods);
        Plugin plugin = new Plugin();
        plugin.onLoad("");
        return plugin.shouldApplyMixin("", mixin);
    }

    @AfterEach
    void reset() {
        System.setProperty("mods", "jei,emi");
        CALLS.clear();
    }

    @Test
    void clientModSendsTheShaderBlacklistOnlyToAnInstalledDarkMode() {
        IEventBus modBus = BusBuilder.builder().build();
        new BackgroundRecipes(modBus);
        modBus.post(new InterModEnqueueEvent());
        // InterModComms keeps every message, so zero here shows the first post sent nothing while
        // dark mode was absent.
        assertEquals(0, InterModComms.getMessages("darkmodeeverywhere").count());
        System.setProperty("mods", "darkmodeeverywhere");
        modBus.post(new InterModEnqueueEvent());
        assertEquals(List.of("dme-shaderblacklist dev.diorama"), InterModComms.getMessages("darkmodeeverywhere")
                .map(message -> message.method() + " " + message.messageSupplier().get()).toList());
    }

    @Test
    void mixinsApplyOnlyWithTheModsTheyNeed() {
        // PluginCallerMixin needs both jei and emi, and the Compact Machines mixin is refused
        // whenever compactmachines is absent.
        assertTrue(applies("jei,emi", "PluginCallerMixin"));
        assertFalse(applies("jei", "PluginCallerMixin"));
        assertFalse(applies("emi", "PluginCallerMixin"));
        assertTrue(applies("jei,compactmachines", "CompactMachinesJeiPluginMixin"));
        assertFalse(applies("jei,emi", "CompactMachinesJeiPluginMixin"));
    }

    @Test
    void startsAndStopsQueueOnTheWorkerPastAFailedStartAndHandRenderCallsOver() {
        // Stderr is captured so the failed start's log line can be checked, and it is put back
        // once the calls have arrived.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        // The worker reads the uid to route the call; an Error there ends that start.
        new JeiStarter(List.of(() -> {
            throw new AssertionError();
        })).start();
        JeiStarter jei = new JeiStarter(List.of(new Recorder("a:a"), new Recorder("enderio:base")));
        jei.start();
        jei.stop();
        // Six calls: two category registrations, two runtimes and two unavailables.
        await(6, true);
        System.setErr(err);
        assertTrue(log.toString().contains("JEI start failed in the background"));
        // Only a:a's category registration runs on the worker, every other call runs on the render
        // thread, and the stop's calls follow the whole start.
        assertEquals(List.of("categories a:a JEI Background Start", "categories enderio:base main",
                "runtime a:a main", "runtime enderio:base main",
                "unavailable a:a main", "unavailable enderio:base main"), CALLS);
    }

    @Test
    void leavingSkipsTheRestOfAStartOnceTheCallInProgressEnds() {
        IEventBus gameBus = BusBuilder.builder().build();
        gameBus.register(Background.class);
        JeiStarter jei = new JeiStarter(List.of(new Recorder("a:a"), new Recorder("b:b")));
        for (Event leave : List.of(new ClientPlayerNetworkEvent.LoggingOut(), new GameShuttingDownEvent())) {
            CALLS.clear();
            // A fresh hold keeps a:a's registration blocked until it completes or a second passes.
            hold = new CompletableFuture<>();
            jei.start();
            jei.stop();
            // One call means the start is inside a:a's registration when the leave is posted.
            await(1, true);
            gameBus.post(leave);
            // Only the logout waits for the call in progress, held for a second.
            assertEquals(leave instanceof GameShuttingDownEvent, hold.complete(null));
            await(3, true);
            // b:b's registration and both runtimes are skipped, yet the queued stop still reaches
            // both plugins.
            assertEquals(List.of("categories a:a JEI Background Start", "unavailable a:a main", "unavailable b:b main"), CALLS);
        }
    }

    @Test
    void workerRunsNoneOfTheClientsTasks() {
        BlockableEventLoop<Runnable> other = new BlockableEventLoop<>() {
        };
        MINECRAFT.execute(() -> CALLS.add("client"));
        other.execute(() -> CALLS.add("other"));
        // On the worker the client's pollTask returns false and leaves its task queued, while the
        // other loop runs its own, giving "other" then "false true".
        Background.run(() -> CALLS.add(MINECRAFT.pollTask() + " " + other.pollTask()), false);
        await(2, false);
        assertTrue(MINECRAFT.pollTask());
        assertEquals(List.of("other", "false true", "client"), CALLS);
    }

    @Test
    void jemiSlotIsPlacedAlignedInItsArea() throws ReflectiveOperationException {
        JemiRecipeSlotBuilder slot = new JemiRecipeSlotBuilder();
        // Looked up at run time because the compiler sees only the two-int setPosition.
        slot.getClass().getMethod("setPosition", int.class, int.class, int.class, int.class, HorizontalAlignment.class, VerticalAlignment.class)
                .invoke(slot, 10, 20, 40, 30, HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
        // The area is 40 by 30 at (10, 20), so a 16 by 16 slot centred gives 10 + 24 / 2 = 22, and
        // at the bottom gives 20 + 14 = 34.
        assertEquals(List.of(22, 34), List.of(slot.x, slot.y));
    }
}
