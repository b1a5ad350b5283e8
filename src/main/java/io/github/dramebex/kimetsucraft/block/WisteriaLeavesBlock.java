/*
 * Leaves that keep WisteriaTracker in step with where they stand. The position is registered when
 * the block is placed and unregistered when a different block replaces it. Both happen only on the
 * server.
 */
package io.github.dramebex.kimetsucraft.block;

import io.github.dramebex.kimetsucraft.world.WisteriaTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 藤の葉。鬼を遠ざける葉として {@link WisteriaTracker} に位置を知らせる。
 * 置かれた時・消えた時に登録/解除する。
 */
public class WisteriaLeavesBlock extends LeavesBlock implements WisteriaBlock {

    public WisteriaLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // The tracker is updated after the parent's placement handling. Client levels never touch
        // it.
        if (!level.m_5776_()) WisteriaTracker.add(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps this same block, such as a property update, is not a removal,
        // so the position stays registered.
        if (!level.m_5776_() && !newState.m_60713_(this)) WisteriaTracker.remove(level, pos);
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
