// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

/** The link to one player's client; in this single-process stand-in it just names the player. */
public class Connection {
    private final ServerPlayer player;

    public Connection(ServerPlayer player) {
        this.player = player;
    }

    /** The player at the other end (stand-in: used to deliver channel messages). */
    public ServerPlayer getPlayerStandIn() { return player; }
}
