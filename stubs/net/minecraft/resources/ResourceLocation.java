// Stand-in for Minecraft's ids.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String id;

    private ResourceLocation(String id) { this.id = id; }

    /**
     * Validates nothing, unlike Minecraft's parse.
     */
    public static ResourceLocation parse(String id) { return new ResourceLocation(id); }

    public String toString() { return id; }
}
