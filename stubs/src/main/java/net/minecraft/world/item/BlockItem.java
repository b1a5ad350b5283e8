// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block: using it on a block face places the block next to it. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        Block.ITEM_BY_BLOCK.put(block, this);
    }

    public Block block() {
        return block;
    }

    // useOn: place the block on the clicked face where it can survive, copy BlockEntityTag into its block entity
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if (stack.m_41619_()) return InteractionResult.FAIL;
        // Always offsets to the clicked face's neighbour, unlike Minecraft, where a replaceable
        // clicked block is itself replaced.
        BlockPos pos = context.face() == null ? context.m_8083_() : context.m_8083_().m_121945_(context.face());
        BlockPlaceContext place = new BlockPlaceContext(context, pos);
        BlockState state = block.m_5573_(place);
        if (state == null || !block.m_7898_(state, level, pos)) return InteractionResult.FAIL;
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        // Data is copied with no operator check, unlike Minecraft, which refuses it for block
        // entities that only operators may set.
        CompoundTag data = m_186336_(stack);
        if (data != null) {
            BlockEntity be = level.m_7702_(pos);
            if (be != null) {
                CompoundTag merged = be.m_187482_();
                for (String key : data.m_128431_()) {
                    if (!key.equals("x") && !key.equals("y") && !key.equals("z") && !key.equals("id")) {
                        merged.m_128365_(key, data.m_128423_(key).m_6426_());
                    }
                }
                be.m_142466_(merged);
                be.m_6596_();
            }
        }
        Player player = context.m_43723_();
        // No placement sound or game event here, unlike Minecraft.
        if (player == null || !player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    // getBlockEntityData: the stack's "BlockEntityTag", or null
    public static CompoundTag m_186336_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("BlockEntityTag", 10) ? tag.m_128469_("BlockEntityTag") : null;
    }

    @Override
    public String descriptionId() {
        return block.getDescriptionId();
    }
}
