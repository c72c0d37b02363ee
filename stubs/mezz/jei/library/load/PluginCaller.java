// Stand-in for JEI: calls each plugin in turn.
package mezz.jei.library.load;

import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;

public final class PluginCaller {
    /**
     * Ignores the title and lets plugin errors propagate, unlike JEI.
     */
    public static void callOnPlugins(String title, List<IModPlugin> plugins, Consumer<IModPlugin> func) {
        plugins.forEach(func);
    }
}
