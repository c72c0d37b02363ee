// Stand-in for FML: the installed mods are the ids in the system property "mods".
package net.neoforged.fml;

public final class ModList {
    public static ModList get() { return new ModList(); }

    public boolean isLoaded(String id) { return java.util.List.of(System.getProperty("mods", "").split(",")).contains(id); }
}
