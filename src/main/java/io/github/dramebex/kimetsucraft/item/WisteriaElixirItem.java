/*
 * Makes the elixir a drinkable item. Use starts through ItemUtils, and m_6164_ picks the drinking
 * animation. m_5922_ takes one from the stack and hands back Items.f_42590_ once the stack is
 * empty.
 */
package io.github.dramebex.kimetsucraft.item;

import javax.annotation.Nonnull;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 藤の花の霊薬。ポーションのように飲み、空き瓶が残る。
 * 醸造台で火薬を加えると投げられる SplashWisteriaPoisonItem になる（ModBrewingRecipes）。
 */
public class WisteriaElixirItem extends Item {

    public WisteriaElixirItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(@Nonnull ItemStack stack, @Nonnull Level level, @Nonnull LivingEntity entity) {
        // Any entity that is not a player always uses one up; a player keeps it only when the
        // abilities flag f_35937_ is set.
        if (!(entity instanceof Player player) || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // With a stack of one, the shrink leaves it empty, and a new single Items.f_42590_ stack
        // is returned in its place.
        return stack.m_41619_() ? new ItemStack(Items.f_42590_) : stack;
    }

    @Override
    public UseAnim m_6164_(@Nonnull ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(@Nonnull ItemStack stack) {
        return 32;
    }
}
