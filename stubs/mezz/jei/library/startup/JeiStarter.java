// Stand-in for JEI: starts JEI for a world and stops it on leaving.
package mezz.jei.library.startup;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.PluginCaller;

public final class JeiStarter {
    private final List<IModPlugin> plugins;

    public JeiStarter(List<IModPlugin> plugins) { this.plugins = plugins; }

    /**
     * Runs only two phases, where JEI's start registers far more.
     */
    public void start() {
        PluginCaller.callOnPlugins("Registering categories", plugins, plugin -> plugin.registerCategories(null));
        PluginCaller.callOnPlugins("Sending Runtime", plugins, plugin -> plugin.onRuntimeAvailable(null));
    }

    public void stop() { PluginCaller.callOnPlugins("Sending Runtime Unavailable", plugins, IModPlugin::onRuntimeUnavailable); }
}
