// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data and ticking attached to one block in a level. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;          // level
    protected final BlockPos f_58858_; // worldPosition
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    // getLevel
    public Level m_58904_() {
        return f_58857_;
    }

    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    // getBlockPos
    public BlockPos m_58899_() {
        return f_58858_;
    }

    // getBlockState
    public BlockState m_58900_() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    // setChanged
    public void m_6596_() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    // load
    public void m_142466_(CompoundTag tag) {
    }

    // saveAdditional
    protected void m_183515_(CompoundTag tag) {
    }

    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag saveWithId() {
        CompoundTag tag = saveWithoutMetadata();
        // An unregistered type just leaves out id in this stub, where Minecraft throws.
        if (type.registryName() != null) tag.m_128359_("id", type.registryName());
        return tag;
    }

    // saveWithFullMetadata
    public CompoundTag m_187482_() {
        CompoundTag tag = saveWithId();
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    // saveToItem: the block entity's data as the stack's "BlockEntityTag" (with its type id)
    public void m_187476_(ItemStack stack) {
        CompoundTag data = saveWithoutMetadata();
        if (type.registryName() != null) data.m_128359_("id", type.registryName());
        // Always written in this stub; Minecraft removes BlockEntityTag when the saved data is
        // empty.
        stack.m_41784_().m_128365_("BlockEntityTag", data);
    }

    // getUpdateTag
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    // getUpdatePacket
    public Packet<?> m_58483_() {
        return null;
    }

    // triggerEvent
    public boolean m_7531_(int id, int param) {
        return false;
    }

    // onlyOpCanSetNbt
    public boolean m_6326_() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + f_58858_;
    }
}
