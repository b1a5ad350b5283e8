/*
 * Falling block whose colour override returns one fixed value.
 */
package io.github.dramebex.kimetsucraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ScarletIronSandBlock extends FallingBlock {
    public ScarletIronSandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * All three arguments are ignored, so every state and position gives 0x8B2500.
     */
    @Override
    public int m_6248_(BlockState state, BlockGetter level, BlockPos pos) {
        return 0x8B2500; // 深い赤色
    }
}
