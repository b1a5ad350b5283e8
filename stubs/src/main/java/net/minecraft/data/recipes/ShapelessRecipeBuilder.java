// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder extends RecipeBuilder {
    public ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        super("crafting_shapeless", category, result, count);
    }

    // shapeless(category, result, count)
    public static ShapelessRecipeBuilder m_246517_(RecipeCategory category, ItemLike result, int count) {
        return new ShapelessRecipeBuilder(category, result, count);
    }

    // requires(item)
    public ShapelessRecipeBuilder m_126209_(ItemLike item) {
        // The item is kept only as text in the input list, whereas the game's builder adds an
        // Ingredient made from the item.
        inputs.add(String.valueOf(item.m_5456_()));
        return this;
    }

    // requires(ingredient)
    public ShapelessRecipeBuilder requires(Ingredient ingredient) {
        inputs.add(String.valueOf(ingredient));
        return this;
    }

    @Override
    public ShapelessRecipeBuilder m_126132_(String name, InventoryChangeTrigger.TriggerInstance trigger) {
        super.m_126132_(name, trigger);
        return this;
    }

    @Override
    public ShapelessRecipeBuilder m_126145_(String group) {
        super.m_126145_(group);
        return this;
    }
}
