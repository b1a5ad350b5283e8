// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

/** The server side of a player's connection. */
public class ServerGamePacketListenerImpl {
    public final Connection f_9742_; // connection
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.player = player;
    }


    /** teleport(x, y, z, yRot, xRot) */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_7678_(x, y, z, yRot, xRot);
    }

    public void m_9953_() { } // resetPosition (client position is the server's here)
}
