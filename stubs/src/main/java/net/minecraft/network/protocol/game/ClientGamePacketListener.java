// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
