// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A right click of an item on a block face. */
public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    /**
     * Unlike vanilla, which reads the clicked position and face from a BlockHitResult, this stub
     * takes them directly and keeps no hit location.
     */
    private final BlockPos clickedPos;
    private final Direction face;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos clickedPos, Direction face) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.clickedPos = clickedPos;
        this.face = face;
    }

    // getClickedPos
    public BlockPos m_8083_() {
        return clickedPos;
    }

    // getItemInHand
    public ItemStack m_43722_() {
        return stack;
    }

    // getLevel
    public Level m_43725_() {
        return level;
    }

    // getPlayer
    public Player m_43723_() {
        return player;
    }

    public InteractionHand hand() {
        return hand;
    }

    public Direction face() {
        return face;
    }
}
