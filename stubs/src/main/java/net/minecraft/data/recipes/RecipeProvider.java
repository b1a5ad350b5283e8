// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** Data generation of recipes: subclasses build them in m_245200_; run() collects them. */
public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput output;

    public RecipeProvider(PackOutput output) {
        this.output = output;
    }

    // buildRecipes
    protected abstract void m_245200_(Consumer<FinishedRecipe> writer);

    /** Builds the recipes and answers them by id. */
    @Override
    public Map<ResourceLocation, FinishedRecipe> run() {
        Map<ResourceLocation, FinishedRecipe> out = new LinkedHashMap<>();
        // A second recipe with the same id replaces the first in this stub. Minecraft throws an
        // IllegalStateException for a duplicate recipe id.
        m_245200_(recipe -> out.put(recipe.getId(), recipe));
        return out;
    }

    // has(item)
    protected static InventoryChangeTrigger.TriggerInstance m_125977_(ItemLike item) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(item);
    }

    // stairBuilder
    protected static RecipeBuilder m_176710_(ItemLike stairs, Ingredient material) {
        return ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, stairs, 4)
                .define('#', material).m_126130_("#  ").m_126130_("## ").m_126130_("###");
    }

    // slab
    protected static void m_246658_(Consumer<FinishedRecipe> writer, RecipeCategory category, ItemLike slab, ItemLike material) {
        ShapedRecipeBuilder.m_246608_(category, slab, 6).m_126127_('#', material).m_126130_("###")
                .m_126132_("has_material", m_125977_(material)).m_176498_(writer);
    }

    // fenceBuilder
    protected static RecipeBuilder m_176678_(ItemLike fence, Ingredient material) {
        // This stub leaves the '#' key undefined. Minecraft maps it to sticks.
        return ShapedRecipeBuilder.m_246608_(RecipeCategory.DECORATIONS, fence, 3)
                .define('W', material).m_126130_("W#W").m_126130_("W#W");
    }

    // fenceGateBuilder
    protected static RecipeBuilder m_176684_(ItemLike gate, Ingredient material) {
        // As with fences, '#' is left undefined here, while Minecraft defines it as sticks.
        return ShapedRecipeBuilder.m_246608_(RecipeCategory.REDSTONE, gate, 1)
                .define('W', material).m_126130_("#W#").m_126130_("#W#");
    }

    // doorBuilder
    protected static RecipeBuilder m_176670_(ItemLike door, Ingredient material) {
        return ShapedRecipeBuilder.m_246608_(RecipeCategory.REDSTONE, door, 3)
                .define('#', material).m_126130_("##").m_126130_("##").m_126130_("##");
    }

    // trapdoorBuilder
    protected static RecipeBuilder m_176720_(ItemLike trapdoor, Ingredient material) {
        return ShapedRecipeBuilder.m_246608_(RecipeCategory.REDSTONE, trapdoor, 2)
                .define('#', material).m_126130_("###").m_126130_("###");
    }

    // buttonBuilder
    protected static RecipeBuilder m_176658_(ItemLike button, Ingredient material) {
        return ShapelessRecipeBuilder.m_246517_(RecipeCategory.REDSTONE, button, 1).requires(material);
    }

    // pressurePlate
    protected static void m_176690_(Consumer<FinishedRecipe> writer, ItemLike plate, ItemLike material) {
        ShapedRecipeBuilder.m_246608_(RecipeCategory.REDSTONE, plate, 1).m_126127_('#', material).m_126130_("##")
                .m_126132_("has_material", m_125977_(material)).m_176498_(writer);
    }
}
