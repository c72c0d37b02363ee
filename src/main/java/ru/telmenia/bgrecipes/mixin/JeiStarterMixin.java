/*
 * Moves JEI's starts and stops off the calling thread: one head injection into both methods asks
 * Background whether this is the worker, and if not, queues the same method there and cancels the
 * caller's run.
 */
package ru.telmenia.bgrecipes.mixin;

import mezz.jei.library.startup.JeiStarter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.telmenia.bgrecipes.Background;

@Mixin(value = JeiStarter.class, remap = false)
abstract class JeiStarterMixin {

    // Off the worker, a start or a stop is queued on it and returns at once; on the worker it runs as written.
    @Inject(method = {"start", "stop"}, at = @At("HEAD"), cancellable = true)
    private void bgrecipes$background(CallbackInfo ci) {
        // The queued reference enters this injection again on the worker, where onWorker is true,
        // so there the body runs unchanged.
        if (!Background.onWorker()) {
            JeiStarter starter = (JeiStarter) (Object) this;
            boolean start = ci.getId().equals("start");
            Background.run(start ? starter::start : starter::stop, start);
            ci.cancel();
        }
    }
}
