// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft, this never falls: it schedules no ticks and spawns no falling entity.
 */
public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // getDustColor
    public int m_6248_(BlockState state, BlockGetter level, BlockPos pos) {
        return -16777216;
    }
}
