// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla mob spawner's block entity: holds a BaseSpawner and saves it. */
public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner() {
        @Override
        public void m_142523_(Level level, BlockPos pos, int eventId) {
        }

        @Override
        public BlockEntity getSpawnerBlockEntity() {
            return SpawnerBlockEntity.this;
        }
    };

    public SpawnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        spawner.m_151328_(f_58857_, f_58858_, tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        spawner.m_186381_(tag);
    }

}
