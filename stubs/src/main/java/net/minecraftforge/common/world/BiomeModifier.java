// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.world;

// A data-driven change to biomes (world generation is not run here).
public interface BiomeModifier {
}
