// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class SimpleCookingRecipeBuilder extends RecipeBuilder {
    private final float experience;
    private final int cookingTime;

    public SimpleCookingRecipeBuilder(String type, Ingredient ingredient, RecipeCategory category, ItemLike result,
            float experience, int cookingTime) {
        super(type, category, result, 1);
        this.experience = experience;
        this.cookingTime = cookingTime;
        inputs.add(String.valueOf(ingredient));
        // Experience and cooking time go into the input list as text here, whereas the game's
        // builder writes them as their own recipe fields.
        inputs.add(experience + " xp, " + cookingTime + " ticks");
    }

    // smelting
    public static SimpleCookingRecipeBuilder m_246179_(Ingredient ingredient, RecipeCategory category, ItemLike result,
            float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder("smelting", ingredient, category, result, experience, cookingTime);
    }

    // blasting
    public static SimpleCookingRecipeBuilder m_245681_(Ingredient ingredient, RecipeCategory category, ItemLike result,
            float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder("blasting", ingredient, category, result, experience, cookingTime);
    }

    @Override
    public SimpleCookingRecipeBuilder m_126132_(String name, InventoryChangeTrigger.TriggerInstance trigger) {
        super.m_126132_(name, trigger);
        return this;
    }

    @Override
    public SimpleCookingRecipeBuilder m_126145_(String group) {
        super.m_126145_(group);
        return this;
    }
}
