// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** The dispenser a behaviour runs for. */
public interface BlockSource {
    // getBlockState
    BlockState m_6414_();

    // getLevel
    ServerLevel m_7727_();

    // getPos
    BlockPos m_7961_();
}
