/*
 * Client-only mod entry point whose constructor registers a listener that sends a shader blacklist
 * message during inter-mod enqueue.
 */
package ru.telmenia.bgrecipes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;

@Mod(value = BackgroundRecipes.ID, dist = Dist.CLIENT)
public final class BackgroundRecipes {

    /**
     * Also names the mod on Background's event subscription.
     */
    public static final String ID = "bgrecipes";

    public BackgroundRecipes(IEventBus bus) {
        bus.addListener(InterModEnqueueEvent.class, event -> {
            // Asks Dark Mode Everywhere to blacklist the dev.diorama shader.
            if (ModList.get().isLoaded("darkmodeeverywhere")) {
                // The message goes out only when the receiving mod is loaded, and its payload is
                // supplied lazily.
                InterModComms.sendTo("darkmodeeverywhere",
                        "dme-shaderblacklist",
                        () -> "dev.diorama");
            }
        });
    }
}
