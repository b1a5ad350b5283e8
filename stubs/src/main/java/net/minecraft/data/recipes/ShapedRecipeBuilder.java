// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;


import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder extends RecipeBuilder {
    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        super("crafting_shaped", category, result, count);
    }

    // shaped(category, result, count)
    public static ShapedRecipeBuilder m_246608_(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(category, result, count);
    }

    // pattern
    public ShapedRecipeBuilder m_126130_(String row) {
        // Minecraft's builder throws when rows differ in width; this stub accepts any row.
        inputs.add("row " + row);
        return this;
    }

    // define(symbol, item)
    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item) {
        // Minecraft rejects a repeated symbol or a space symbol; this stub accepts either.
        inputs.add(symbol + "=" + item.m_5456_());
        return this;
    }

    // define(symbol, ingredient)
    public ShapedRecipeBuilder define(Character symbol, Ingredient ingredient) {
        inputs.add(symbol + "=" + ingredient);
        return this;
    }

    @Override
    public ShapedRecipeBuilder m_126132_(String name, InventoryChangeTrigger.TriggerInstance trigger) {
        super.m_126132_(name, trigger);
        return this;
    }

    @Override
    public ShapedRecipeBuilder m_126145_(String group) {
        super.m_126145_(group);
        return this;
    }
}
