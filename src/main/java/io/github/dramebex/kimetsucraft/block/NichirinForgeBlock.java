/*
 * Block that opens the nichirin forge menu for the player who uses it. The menu is created only on
 * the server and is bound to this block's level and position.
 */
package io.github.dramebex.kimetsucraft.block;

import io.github.dramebex.kimetsucraft.menu.NichirinForgeMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * 日輪刀の鍛冶台。右クリックで {@link NichirinForgeMenu} を開く。
 */
public class NichirinForgeBlock extends Block {
    /**
     * One translatable title is shared by every menu provider this block creates. The key is
     * resolved into text on the client.
     */
    private static final Component TITLE = Component.m_237115_("container.kimetsucraft.nichirin_forge");

    public NichirinForgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client the use counts as a success straight away. The menu is opened only by the
        // server branch below.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // NetworkHooks builds the server menu through the lambda and writes pos into the open
            // packet, so the client can build its menu for the same block.
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                    (containerId, inventory, p) -> new NichirinForgeMenu(containerId, inventory, ContainerLevelAccess.m_39289_(level, pos)),
                    TITLE), pos);
        }
        // CONSUME marks the interaction as handled on the server, even when the player is not a
        // ServerPlayer.
        return InteractionResult.CONSUME;
    }
}
