// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A use that places a block: the position is where the new block goes. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext use, BlockPos placePos) {
        super(use.m_43725_(), use.m_43723_(), use.hand(), use.m_43722_(), use.m_8083_(), use.face());
        this.placePos = placePos;
    }

    // getClickedPos: the position the block is placed at
    @Override
    public BlockPos m_8083_() {
        return placePos;
    }
}
