// Stand-in for FML.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

/**
 * Lacks the runtime retention of NeoForge's annotation.
 */
public @interface EventBusSubscriber {
    String modid();

    Dist[] value();

    Bus bus();

    enum Bus {
        GAME
    }
}
