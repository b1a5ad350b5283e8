/*
 * Checks the mod's brewing chain both in Forge's BrewingRecipeRegistry and at a brewing stand: an
 * awkward potion with wisteria dust gives the elixir, and the elixir with gunpowder gives the
 * splash poison.
 */
package io.github.dramebex.kimetsucraft.brewing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.item.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class ModBrewingRecipesTest {

    @Test
    void awkwardPotionBrewsToElixirAndElixirToSplashPoison() {
        // Called only so the mod is loaded before the registry is read.
        TestHost.get();
        ItemStack awkward = PotionUtils.setPotion(new ItemStack(Items.f_42589_), Potions.f_43602_);
        ItemStack dust = new ItemStack(ModItems.WISTERIA_DUST.get());
        assertTrue(BrewingRecipeRegistry.getOutput(awkward, dust).m_150930_(ModItems.WISTERIA_ELIXIR.get()));
        assertTrue(BrewingRecipeRegistry.getOutput(new ItemStack(ModItems.WISTERIA_ELIXIR.get()), new ItemStack(Items.f_42403_))
                .m_150930_(ModItems.SPLASH_WISTERIA_POISON.get()));
        // A potion item with no potion set gives an empty stack, so the recipe checks for the
        // awkward potion and not just the bottle item.
        assertTrue(BrewingRecipeRegistry.getOutput(new ItemStack(Items.f_42589_), dust).m_41619_(), "only an awkward potion takes the dust");
    }

    @Test
    void theBrewingStandTurnsTheHeldAwkwardPotionIntoElixirThenSplashPoison() {
        KimetsuHost host = TestHost.get();
        host.run("give potion awkward");
        host.run("brew wisteria_dust");
        assertTrue(host.player.m_21205_().m_150930_(ModItems.WISTERIA_ELIXIR.get()));
        // The second brew works on the elixir that the first left in the hand.
        host.run("brew gunpowder");
        assertTrue(host.player.m_21205_().m_150930_(ModItems.SPLASH_WISTERIA_POISON.get()));
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }
}
