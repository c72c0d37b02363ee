// Stand-in for Minecraft's client; the thread that makes it renders.
package net.minecraft.client;

public class Minecraft extends net.minecraft.util.thread.BlockableEventLoop<Runnable> {
    private static Minecraft instance;

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }
}
