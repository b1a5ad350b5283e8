/*
 * Registers two Forge brewing recipes that form a chain. An input of one vanilla item carrying one
 * specific potion type, plus wisteria dust, brews a wisteria elixir; that elixir plus one specific
 * vanilla item brews splash wisteria poison. Each recipe checks input and ingredient separately
 * and rechecks both before producing output.
 */
package io.github.dramebex.kimetsucraft.brewing;

import io.github.dramebex.kimetsucraft.item.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;

public final class ModBrewingRecipes {
    private ModBrewingRecipes() {}

    public static void registerAll() {
        BrewingRecipeRegistry.addRecipe(new AwkwardToElixirRecipe());
        BrewingRecipeRegistry.addRecipe(new ElixirToSplashRecipe());
    }

    private static class AwkwardToElixirRecipe implements IBrewingRecipe {
        /**
         * The dust item is looked up once, when registerAll constructs this recipe, not on every
         * test.
         */
        private final Ingredient catalyst = Ingredient.m_43929_(new ItemLike[]{ModItems.WISTERIA_DUST.get()});

        @Override
        public boolean isInput(ItemStack input) {
            // Both the item and its potion type must match; the right item with any other potion
            // is rejected.
            if (input.m_41720_() != Items.f_42589_) return false;
            return PotionUtils.m_43579_(input) == Potions.f_43602_;
        }

        @Override
        public boolean isIngredient(ItemStack ingredient) {
            return catalyst.test(ingredient);
        }

        @Override
        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            // A mismatched pair yields the constant stack from ItemStack; only a valid pair yields
            // a new one-item elixir stack.
            if (!isInput(input) || !isIngredient(ingredient)) return ItemStack.f_41583_;
            return new ItemStack(ModItems.WISTERIA_ELIXIR.get());
        }
    }

    private static class ElixirToSplashRecipe implements IBrewingRecipe {
        private final Ingredient catalyst = Ingredient.m_43929_(new ItemLike[]{Items.f_42403_});

        @Override
        public boolean isInput(ItemStack input) {
            // Only the item is compared, so any elixir stack qualifies whatever its tag data, and
            // the output does not carry that data over.
            return input.m_41720_() == ModItems.WISTERIA_ELIXIR.get();
        }

        @Override
        public boolean isIngredient(ItemStack ingredient) {
            return catalyst.test(ingredient);
        }

        @Override
        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            if (!isInput(input) || !isIngredient(ingredient)) return ItemStack.f_41583_;
            return new ItemStack(ModItems.SPLASH_WISTERIA_POISON.get());
        }
    }
}
