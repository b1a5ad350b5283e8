// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

/** Changes template blocks as a structure is placed. */
public abstract class StructureProcessor {
    // processBlock: the block to place, or null to skip it
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo blockInfo, StructureTemplate.StructureBlockInfo relativeBlockInfo,
            StructurePlaceSettings settings) {
        return relativeBlockInfo;
    }

    // getType
    protected abstract StructureProcessorType<?> m_6953_();
}
