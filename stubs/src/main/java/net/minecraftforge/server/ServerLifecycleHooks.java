// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

// The running server; the host sets it when the server starts and clears it when it stops.
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
