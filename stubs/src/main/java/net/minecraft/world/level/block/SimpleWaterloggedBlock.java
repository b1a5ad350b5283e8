// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

/** Marker for blocks that can hold water (the WATERLOGGED property). */
public interface SimpleWaterloggedBlock {
}
