// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType m_105295_() { return gameType; } // getPlayerMode
}
