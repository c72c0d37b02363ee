/*
 * Hooks the head of JEI's callOnPlugins. One injection reports the phase name to Background.stage,
 * and the other replaces the per-plugin consumer with Background.guard's wrapper. Every plugin
 * call in that invocation then goes through the cancellation and thread routing.
 */
package ru.telmenia.bgrecipes.mixin;

import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.PluginCaller;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.telmenia.bgrecipes.Background;

@Mixin(value = PluginCaller.class, remap = false)
abstract class PluginCallerMixin {

    // Records the phase JEI is calling plugins for, so Background can route the calls.
    @Inject(method = "callOnPlugins", at = @At("HEAD"))
    private static void bgrecipes$stage(String phase, List<IModPlugin> plugins, Consumer<IModPlugin> call, CallbackInfo ci) {
        // Only the worker's calls change the stored phase, because stage ignores other threads.
        Background.stage(phase);
    }

    /**
     * argsOnly selects the Consumer parameter by type. The wrapper reads the stage when each
     * plugin call runs, so the order of these two head injections does not affect routing.
     */
    @ModifyVariable(method = "callOnPlugins", at = @At("HEAD"), argsOnly = true)
    private static Consumer<IModPlugin> bgrecipes$guard(Consumer<IModPlugin> call) {
        return Background.guard(call);
    }
}
