// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.level;

/** The server's chunk source (no chunks are simulated). */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }


    @Override
    public String toString() { return "ServerChunkCache[" + level + "]"; }
}
