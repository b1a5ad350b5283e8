/*
 * Writes the mod's crafting, smelting and blasting recipes. The overridden method first calls
 * generateWoodSetRecipes for the wisteria set, then adds two cooking recipes that both turn raw
 * nichirin ore into an imperfect nichirin ingot. Every recipe goes to the same writer consumer.
 * Recipes finished with m_176500_ carry an explicit "kimetsucraft:" id, while those finished with
 * m_176498_ take their id from their result item.
 */
package io.github.dramebex.kimetsucraft.datagen;

import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.item.ModItems;

import java.util.function.Consumer;

import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public class ModRecipeProvider extends RecipeProvider {
    public ModRecipeProvider(PackOutput output) {
        super(output);
    }

    @Override
    protected void m_245200_(Consumer<FinishedRecipe> writer) {
        // Both cooking recipes below give 0.7 experience and differ only in time: 200 ticks for
        // the _from_smelting recipe and 100 for _from_blasting. They share a result item, so each
        // gets its own explicit id; an id taken from the result would be the same for both.
        generateWoodSetRecipes(writer, ModBlocks.WISTERIA_SET, "wisteria");
        
        // ニチリン鉱石の精錬レシピ
        SimpleCookingRecipeBuilder.m_246179_(
                Ingredient.m_43929_(ModItems.RAW_NICHIRIN_ORE.get()),
                RecipeCategory.MISC,
                ModItems.IMPERFECT_NICHIRIN_INGOT.get(),
                0.7f, 200)
            .m_126132_("has_raw_nichirin_ore", m_125977_(ModItems.RAW_NICHIRIN_ORE.get()))
            .m_176500_(writer, "kimetsucraft:imperfect_nichirin_ingot_from_smelting");

        // 溶鉱炉レシピ
        SimpleCookingRecipeBuilder.m_245681_(
                Ingredient.m_43929_(ModItems.RAW_NICHIRIN_ORE.get()),
                RecipeCategory.MISC,
                ModItems.IMPERFECT_NICHIRIN_INGOT.get(),
                0.7f, 100)
            .m_126132_("has_raw_nichirin_ore", m_125977_(ModItems.RAW_NICHIRIN_ORE.get()))
            .m_176500_(writer, "kimetsucraft:imperfect_nichirin_ingot_from_blasting");
    }

    /**
     * Emits every recipe of one WoodSet, with name as the id prefix. For "wisteria", the planks
     * recipes become kimetsucraft:wisteria_planks_from_log, _from_wood, _from_stripped_log and
     * _from_stripped_wood, and the cooking one becomes kimetsucraft:wisteria_charcoal. These ids
     * must be explicit because all four planks recipes yield the same block.
     */
    private void generateWoodSetRecipes(Consumer<FinishedRecipe> writer, ModBlocks.WoodSet woodSet, String name) {
        // planks is read once. It is the output of the four shapeless recipes, each turning one
        // log form into 4 planks, and the only ingredient of every piece from stairs on. The two
        // 2x2 recipes can use m_176498_ because their outputs, wood and stripped wood, differ.
        Block planks = woodSet.planks().get();

        // 1. Logs -> Planks
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, planks, 4)
                .m_126209_(woodSet.log().get())
                .m_126145_(name + "_planks")
                .m_126132_("has_log", m_125977_(woodSet.log().get()))
                .m_176500_(writer, "kimetsucraft:" + name + "_planks_from_log");

        // 2. Wood -> Planks
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, planks, 4)
                .m_126209_(woodSet.wood().get())
                .m_126145_(name + "_planks")
                .m_126132_("has_wood", m_125977_(woodSet.wood().get()))
                .m_176500_(writer, "kimetsucraft:" + name + "_planks_from_wood");

        // 3. Stripped Logs -> Planks
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, planks, 4)
                .m_126209_(woodSet.strippedLog().get())
                .m_126145_(name + "_planks")
                .m_126132_("has_stripped_log", m_125977_(woodSet.strippedLog().get()))
                .m_176500_(writer, "kimetsucraft:" + name + "_planks_from_stripped_log");

        // 4. Stripped Wood -> Planks
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, planks, 4)
                .m_126209_(woodSet.strippedWood().get())
                .m_126145_(name + "_planks")
                .m_126132_("has_stripped_wood", m_125977_(woodSet.strippedWood().get()))
                .m_176500_(writer, "kimetsucraft:" + name + "_planks_from_stripped_wood");

        // 5. Log x4 -> Wood x3
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, woodSet.wood().get(), 3)
                .m_126130_("##")
                .m_126130_("##")
                .m_126127_('#', woodSet.log().get())
                .m_126132_("has_log", m_125977_(woodSet.log().get()))
                .m_176498_(writer);

        // 6. Stripped Log x4 -> Stripped Wood x3
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, woodSet.strippedWood().get(), 3)
                .m_126130_("##")
                .m_126130_("##")
                .m_126127_('#', woodSet.strippedLog().get())
                .m_126132_("has_stripped_log", m_125977_(woodSet.strippedLog().get()))
                .m_176498_(writer);

        // 7. 各種加工品
        m_176710_(woodSet.stairs().get(), Ingredient.m_43929_(planks))
                .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
        
        // m_246658_ and m_176690_ take the writer and write their recipe themselves. The other
        // helpers return a builder that still needs the has_planks entry and m_176498_ before
        // anything is written.
        m_246658_(writer, RecipeCategory.BUILDING_BLOCKS, woodSet.slab().get(), planks);
        
        // Each builder here is finished with m_176498_, so its id comes from its result block,
        // which is distinct for every piece.
        m_176678_(woodSet.fence().get(), Ingredient.m_43929_(planks))
                .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
        
        m_176684_(woodSet.fenceGate().get(), Ingredient.m_43929_(planks))
                .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
        
        m_176670_(woodSet.door().get(), Ingredient.m_43929_(planks))
                .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
        
        m_176720_(woodSet.trapdoor().get(), Ingredient.m_43929_(planks))
                .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
        
        m_176658_(woodSet.button().get(), Ingredient.m_43929_(planks))
                .m_126132_("has_planks", m_125977_(planks)).m_176498_(writer);
        
        // The cooking recipe after this line smelts only the log, not the wood or stripped forms,
        // for 0.15 experience over 200 ticks. Its id includes name, so each wood set gets its own
        // recipe even though all of them share the result Items.f_42414_.
        m_176690_(writer, woodSet.pressurePlate().get(), planks);

        // 木炭 (Log -> Charcoal)
        SimpleCookingRecipeBuilder.m_246179_(
                        Ingredient.m_43929_(woodSet.log().get()),
                        RecipeCategory.MISC,
                        Items.f_42414_,
                        0.15f, 200)
                .m_126132_("has_log", m_125977_(woodSet.log().get()))
                .m_176500_(writer, "kimetsucraft:" + name + "_charcoal");
    }
}
