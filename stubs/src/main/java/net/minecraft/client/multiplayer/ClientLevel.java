// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
