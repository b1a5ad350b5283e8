// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class StairBlock extends Block {
    private final Supplier<BlockState> baseState;

    public StairBlock(Supplier<BlockState> baseState, BlockBehaviour.Properties properties) {
        super(properties);
        // No facing, half, shape or waterlogged properties, unlike Minecraft.
        this.baseState = baseState;
    }

    public BlockState baseState() {
        return baseState.get();
    }
}
