// Stand-in for FML.
package net.neoforged.fml.loading;

public final class FMLLoader {
    /**
     * A new list on each call, where FML keeps one.
     */
    public static LoadingModList getLoadingModList() { return new LoadingModList(); }
}
