// Stand-in for JEI: a plugin, called by JEI's starter.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares only three of JEI's plugin callbacks.
 */
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerCategories(IRecipeCategoryRegistration registration) {}

    default void onRuntimeAvailable(IJeiRuntime runtime) {}

    default void onRuntimeUnavailable() {}
}
