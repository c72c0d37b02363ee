// Stand-in for FML: the mod files are those of ModList.
package net.neoforged.fml.loading;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class LoadingModList {
    public ModFileInfo getModFileById(String id) {
        return net.neoforged.fml.ModList.get().isLoaded(id) ? new ModFileInfo() : null;
    }
}
