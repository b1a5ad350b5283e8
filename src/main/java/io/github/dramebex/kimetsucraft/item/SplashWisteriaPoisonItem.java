/*
 * Turns a right-click into a thrown SplashWisteriaPoisonEntity. The entity is created and launched
 * from the player's position and facing only when level.m_5776_() is false. The held stack loses
 * one item unless the player's abilities flag f_35937_ is set.
 */
package io.github.dramebex.kimetsucraft.item;

import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.SplashWisteriaPoisonEntity;

import javax.annotation.Nonnull;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 投げる藤の毒。着弾すると SplashWisteriaPoisonEntity が周りの鬼に藤の毒を与える。
 */
public class SplashWisteriaPoisonItem extends Item {

    public SplashWisteriaPoisonItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_()) {
            SplashWisteriaPoisonEntity poison = new SplashWisteriaPoisonEntity(ModEntities.SPLASH_WISTERIA_POISON.get(), level);
            // Starts the projectile 0.1 below the height given by player.m_20188_().
            poison.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
            poison.m_5602_(player); // 投げた人 = 毒の持ち主
            poison.m_37251_(player, player.m_146909_(), player.m_146908_(), -20.0f, 0.5f, 1.0f);
            level.m_7967_(poison);
        }
        // This check runs outside the m_5776_ branch, so the count drops on both sides, not only
        // where the entity is spawned.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
