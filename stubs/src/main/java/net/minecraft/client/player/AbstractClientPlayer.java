// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
