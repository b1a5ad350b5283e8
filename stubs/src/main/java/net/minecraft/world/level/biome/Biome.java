// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.biome;

/** A biome (plain: the stand-in level is one plains biome). */
public class Biome {
    public Biome() {
    }
}
