/*
 * Decorative wisteria block whose outline is a jar-sized box instead of a full cube.
 */
package io.github.dramebex.kimetsucraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 藤の花のエッセンスを詰めた瓶。置物ブロック（瓶の大きさの当たり判定）。
 */
public class WisteriaEssenceJarBlock extends Block implements WisteriaBlock {
    /**
     * The coordinates are in sixteenths of a block. The box is half a block wide on X and Z (4 to
     * 12, centred) and ten sixteenths tall.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(4.0, 0.0, 4.0, 12.0, 10.0, 12.0);

    public WisteriaEssenceJarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
