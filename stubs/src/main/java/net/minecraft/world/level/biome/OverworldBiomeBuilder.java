// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.biome;

public class OverworldBiomeBuilder {
}
