// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemUtils {
    // startUsingInstantly: the player starts using the held item (finished after its use duration)
    public static InteractionResultHolder<ItemStack> m_150959_(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        // Success here; Minecraft returns consume.
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }
}
