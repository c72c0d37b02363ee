// Stand-in for JEI: a plugin that fails is logged and the rest still run.
package mezz.jei.library.load;

import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;

public final class PluginCaller {
    public static void callOnPlugins(String title, List<IModPlugin> plugins, Consumer<IModPlugin> func) {
        for (IModPlugin plugin : plugins) {
            try {
                func.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                org.slf4j.LoggerFactory.getLogger(PluginCaller.class).error("{} failed in {}", plugin.getPluginUid(), title, e);
            }
        }
    }
}
