// Stand-in for FML.
package net.neoforged.fml.loading.moddiscovery;

public final class ModFileInfo {
}
