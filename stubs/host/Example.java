// Example host, a stand-in for the game: loads the mod, joins a world, leaves and quits; main renders.
package host;

import java.util.List;
import java.util.concurrent.*;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.*;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import ru.telmenia.bgrecipes.*;

// -Dmods: installed mods; -Dstay: ms in the world; arguments: other mods' JEI plugin uids.
public final class Example {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    public static CompletableFuture<?> hold = new CompletableFuture<>();

    // Records each call as "phase uid thread"; registering waits for hold, a second at most.
    public record Recorder(String uid) implements IModPlugin {
        public ResourceLocation getPluginUid() { return ResourceLocation.parse(uid); }

        public void registerCategories(IRecipeCategoryRegistration registration) {
            call("categories");
            hold.completeOnTimeout(null, 1, TimeUnit.SECONDS).join();
        }

        public void onRuntimeAvailable(IJeiRuntime runtime) { call("runtime"); }

        public void onRuntimeUnavailable() { call("unavailable"); }

        void call(String phase) { CALLS.add(phase + " " + uid + " " + Thread.currentThread().getName()); }
    }

    public static void main(String[] args) {
        new Minecraft();
        IEventBus modBus = BusBuilder.builder().build();
        IEventBus gameBus = BusBuilder.builder().build();
        new BackgroundRecipes(modBus);
        gameBus.register(Background.class);
        modBus.post(new InterModEnqueueEvent());
        // The host reads and prints the messages sent to that mod id, in place of that mod
        // receiving them.
        InterModComms.getMessages("darkmodeeverywhere").forEach(message -> System.out.println(message.method() + " " + message.messageSupplier().get()));
        // JEI gets only the recording plugins named by the arguments, not plugins found in
        // installed mods.
        JeiStarter jei = new JeiStarter(Stream.of(args).<IModPlugin>map(Recorder::new).toList());
        jei.start();
        System.out.println("JEI start returned");
        runTasks(Long.getLong("stay", 0));
        gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
        jei.stop();
        runTasks(1000);
        gameBus.post(new GameShuttingDownEvent());
        CALLS.forEach(System.out::println);
    }

    static void runTasks(long millis) {
        // Spins on pollTask for a fixed time, where the game runs queued tasks each frame between
        // renders.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Minecraft.getInstance().pollTask();
        }
    }
}
