// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** What world-generation code may ask about blocks. */
public interface LevelSimulatedReader {
    boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate);

    // getHeightmapPos
    BlockPos m_5452_(Heightmap.Types type, BlockPos pos);
}
