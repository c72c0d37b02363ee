/*
 * Makes pollTask on the Minecraft client's event loop report that no task was run whenever the
 * background worker calls it. Queued client tasks are left in the queue instead of being executed
 * on that thread.
 */
package ru.telmenia.bgrecipes.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.util.thread.BlockableEventLoop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.telmenia.bgrecipes.Background;

@Mixin(BlockableEventLoop.class)
abstract class BlockableEventLoopMixin {

    // The background worker never runs the client's queued tasks; they stay on the render thread.
    @Inject(method = "pollTask", at = @At("HEAD"), cancellable = true)
    private void bgrecipes$renderThreadOnly(CallbackInfoReturnable<Boolean> cir) {
        // The instanceof check limits this to the client instance, so other event loops keep
        // polling normally even on the worker.
        if (Background.onWorker() && (Object) this instanceof Minecraft) {
            cir.setReturnValue(false);
        }
    }
}
