// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** A saved structure (plain: only its block entries are modelled). */
public class StructureTemplate {
    /** One block of a template: position, state and block-entity data (nullable). */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) { // pos, state, nbt
    }
}
