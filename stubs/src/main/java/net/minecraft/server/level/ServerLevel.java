// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.level;

public class ServerLevel {
}
