// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType gameType; // TODO default SURVIVAL

    public GameType m_105295_() { return gameType; } // getPlayerMode
    public void m_105279_(GameType type) { this.gameType = type; } // setLocalMode
}
