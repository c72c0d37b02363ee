package ru.telmenia.bgrecipes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.List;
import java.util.concurrent.*;

import dev.emi.emi.jemi.impl.JemiRecipeSlotBuilder;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.placement.*;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.thread.BlockableEventLoop;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.common.*;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.junit.jupiter.api.*;

import ru.telmenia.bgrecipes.mixin.Plugin;

// The launcher stand-in applied the mixins, with jei and emi installed; the test thread renders.
class BackgroundRecipesTest {
    static final Minecraft MINECRAFT = new Minecraft();
    static final List<String> CALLS = new CopyOnWriteArrayList<>();
    static CompletableFuture<?> hold = CompletableFuture.completedFuture(null);

    // Records each call with its thread; registering waits for "hold", a second at most.
    record Recorder(String uid) implements IModPlugin {
        public ResourceLocation getPluginUid() {
            return ResourceLocation.parse(uid);
        }

        public void registerCategories(IRecipeCategoryRegistration registration) {
            call("categories");
            hold.completeOnTimeout(null, 1, TimeUnit.SECONDS).join();
        }

        public void onRuntimeAvailable(IJeiRuntime runtime) {
            call("runtime");
        }

        public void onRuntimeUnavailable() {
            call("unavailable");
        }

        void call(String phase) {
            CALLS.add(phase + " " + uid + (Background.onWorker() ? " worker" : " " + Thread.currentThread().getName()));
        }
    }

    // Waits, running the render thread's tasks or not, until that many calls are recorded; five seconds at most.
    static void await(int calls, boolean render) {
        long end = System.nanoTime() + 5_000_000_000L;
        while (CALLS.size() < calls && System.nanoTime() < end) {
            if (render) {
                MINECRAFT.pollTask();
            }
        }
    }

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
        assertEquals(List.of(Dist.CLIENT), List.of(BackgroundRecipes.class.getAnnotation(Mod.class).dist()));
        assertEquals(EventBusSubscriber.Bus.GAME, Background.class.getAnnotation(EventBusSubscriber.class).bus());
        IEventBus modBus = BusBuilder.builder().build();
        new BackgroundRecipes(modBus);
        modBus.post(new InterModEnqueueEvent());
        assertEquals(0, InterModComms.getMessages("darkmodeeverywhere").count());
        System.setProperty("mods", "darkmodeeverywhere");
        modBus.post(new InterModEnqueueEvent());
        assertEquals(List.of("dme-shaderblacklist dev.diorama"), InterModComms.getMessages("darkmodeeverywhere")
                .map(message -> message.method() + " " + message.messageSupplier().get()).toList());
    }

    @Test
    void mixinsApplyOnlyWithTheModsTheyNeed() {
        assertTrue(applies("jei,emi", "PluginCallerMixin"));
        assertFalse(applies("jei", "PluginCallerMixin"));
        assertFalse(applies("emi", "PluginCallerMixin"));
        assertTrue(applies("jei,compactmachines", "CompactMachinesJeiPluginMixin"));
        assertFalse(applies("jei,emi", "CompactMachinesJeiPluginMixin"));
        assertFalse(applies("emi,compactmachines", "CompactMachinesJeiPluginMixin"));
    }

    @Test
    void startsAndStopsQueueOnTheWorkerPastAFailedStartAndHandRenderCallsOver() {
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
        await(6, true);
        System.setErr(err);
        assertTrue(log.toString().contains("JEI start failed in the background"));
        assertEquals(List.of("categories a:a worker", "categories enderio:base main",
                "runtime a:a main", "runtime enderio:base main",
                "unavailable a:a main", "unavailable enderio:base main"), CALLS);
    }

    @Test
    void leavingSkipsTheRestOfAStartOnceTheCallInProgressEnds() {
        IEventBus gameBus = BusBuilder.builder().build();
        gameBus.register(Background.class);
        JeiStarter jei = new JeiStarter(List.of(new Recorder("a:a"), new Recorder("b:b")));
        List<String> abandoned = List.of("categories a:a worker", "unavailable a:a main", "unavailable b:b main");
        hold = new CompletableFuture<>();
        jei.start();
        await(1, true);
        // The call in progress ends only once the logout waits for it.
        Thread render = Thread.currentThread();
        new Thread(() -> {
            while (render.getState() != Thread.State.TIMED_WAITING) {
                Thread.onSpinWait();
            }
            hold.complete(null);
        }).start();
        gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(hold.isDone());
        jei.stop();
        await(3, true);
        assertEquals(abandoned, CALLS);

        CALLS.clear();
        hold = new CompletableFuture<>();
        jei.start();
        await(1, true);
        gameBus.post(new GameShuttingDownEvent());
        hold.complete(null);
        jei.stop();
        await(3, true);
        assertEquals(abandoned, CALLS);
    }

    @Test
    void workerRunsNoneOfTheClientsTasks() {
        BlockableEventLoop<Runnable> other = new BlockableEventLoop<>() {
        };
        MINECRAFT.execute(() -> CALLS.add("client"));
        other.execute(() -> CALLS.add("other"));
        Background.run(() -> CALLS.add(MINECRAFT.pollTask() + " " + other.pollTask()), false);
        await(2, false);
        assertTrue(MINECRAFT.pollTask());
        assertEquals(List.of("other", "false true", "client"), CALLS);
    }

    @Test
    void jemiSlotIsPlacedAlignedInItsArea() throws ReflectiveOperationException {
        JemiRecipeSlotBuilder slot = new JemiRecipeSlotBuilder();
        slot.getClass().getMethod("setPosition", int.class, int.class, int.class, int.class, HorizontalAlignment.class, VerticalAlignment.class)
                .invoke(slot, 10, 20, 40, 30, HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
        assertEquals(List.of(22, 34), List.of(slot.x, slot.y));
    }
}
