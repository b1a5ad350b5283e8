// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Stand-in for placeNewPlayer: the host adds its logged-in player here. */
    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }


    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); } // getPlayers
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer m_11259_(UUID id) { // getPlayer
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** broadcastSystemMessage(text, overlay): every player sees it. */
    public void m_240416_(Component text, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_5661_(text, overlay);
    }
}
