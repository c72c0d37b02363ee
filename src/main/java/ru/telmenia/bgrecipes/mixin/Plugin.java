/*
 * Decides which mixins get applied, based on the mod files in the loading mod list.
 * CompactMachinesJeiPluginMixin applies only when jei and compactmachines are both present. Every
 * other mixin applies only when jei and emi are both present.
 */
package ru.telmenia.bgrecipes.mixin;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class Plugin implements IMixinConfigPlugin {

    /**
     * Set once in onLoad, which Mixin calls before any shouldApplyMixin query for this config.
     */
    private boolean active;

    @Override
    public void onLoad(String mixinPackage) {
        active = FMLLoader.getLoadingModList().getModFileById("jei") != null
                && FMLLoader.getLoadingModList().getModFileById("emi") != null;
    }

    @Override
    public String getRefMapperConfig() {
        // Null leaves the refmap to the mixin config's own setting.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String target, String mixin) {
        // Matched by the end of the mixin's class name, so its package does not matter.
        if (mixin.endsWith("CompactMachinesJeiPluginMixin")) {
            return loaded("jei") && loaded("compactmachines");
        }
        return active;
    }

    private static boolean loaded(String id) {
        return FMLLoader.getLoadingModList().getModFileById(id) != null;
    }

    @Override
    public void acceptTargets(Set<String> mine, Set<String> theirs) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the mixin config.
        return null;
    }

    @Override
    public void preApply(String target, ClassNode node, String mixin, IMixinInfo info) {
    }

    @Override
    public void postApply(String target, ClassNode node, String mixin, IMixinInfo info) {
    }
}
