// Stand-in for Forge's ServerLifecycleHooks (not the real class): knows the server that is running.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** For the game's start: the server that starts (null once it has stopped). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
