/*
 * Generates blockstate, block model and item model files for the wisteria wood set and two
 * wisteria flowers. Texture and model paths are derived from a base name by fixed prefixes and
 * suffixes. Many item models point at block models by path without an existence check, so those
 * paths must match the names the block generators write.
 */
package io.github.dramebex.kimetsucraft.datagen;

import io.github.dramebex.kimetsucraft.block.HangingLeavesSection;
import io.github.dramebex.kimetsucraft.block.HangingWisteriaLeavesBlock;
import io.github.dramebex.kimetsucraft.block.ModBlocks;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ConfiguredModel;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockStateProvider extends BlockStateProvider {
    public ModBlockStateProvider(PackOutput output, ExistingFileHelper exFileHelper) {
        // Every modLoc path below resolves in the kimetsucraft namespace given here.
        super(output, "kimetsucraft", exFileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
        registerWoodSet(ModBlocks.WISTERIA_SET, "wisteria");

        // Flowers use a crossed-plane model with cutout rendering, while their items get a flat
        // generated model that reuses the block texture.
        simpleBlock(ModBlocks.PURPLE_WISTERIA_FLOWER.get(),
                models().cross(blockName(ModBlocks.PURPLE_WISTERIA_FLOWER), blockTexture(ModBlocks.PURPLE_WISTERIA_FLOWER.get()))
                        .renderType("cutout"));
        itemModels().singleTexture(blockName(ModBlocks.PURPLE_WISTERIA_FLOWER),
                mcLoc("item/generated"), "layer0",
                blockTexture(ModBlocks.PURPLE_WISTERIA_FLOWER.get()));

        simpleBlock(ModBlocks.INDIGO_WISTERIA_FLOWER.get(),
                models().cross(blockName(ModBlocks.INDIGO_WISTERIA_FLOWER), blockTexture(ModBlocks.INDIGO_WISTERIA_FLOWER.get()))
                        .renderType("cutout"));
        itemModels().singleTexture(blockName(ModBlocks.INDIGO_WISTERIA_FLOWER),
                mcLoc("item/generated"), "layer0",
                blockTexture(ModBlocks.INDIGO_WISTERIA_FLOWER.get()));
    }

    /**
     * With name "wisteria", the side texture becomes kimetsucraft:block/wisteria_log and the top
     * kimetsucraft:block/wisteria_log_top, so every texture file must exist under these names.
     */
    private void registerWoodSet(ModBlocks.WoodSet set, String name) {
        ResourceLocation logSide = modLoc("block/" + name + "_log");
        ResourceLocation logTop = modLoc("block/" + name + "_log_top");
        ResourceLocation strippedLogSide = modLoc("block/stripped_" + name + "_log");
        ResourceLocation strippedLogTop = modLoc("block/stripped_" + name + "_log_top");
        ResourceLocation planksTexture = modLoc("block/" + name + "_planks");

        axisBlock(set.log().get(), logSide, logTop);
        // The item model is referenced by path only, so it relies on the block model written just
        // above carrying the same name.
        simpleBlockItem(set.log().get(), new ModelFile.UncheckedModelFile(modLoc("block/" + name + "_log")));

        axisBlock(set.strippedLog().get(), strippedLogSide, strippedLogTop);
        simpleBlockItem(set.strippedLog().get(), new ModelFile.UncheckedModelFile(modLoc("block/stripped_" + name + "_log")));

        // Wood reuses the log side texture for both sides and ends, so it shows bark on every
        // face.
        axisBlock(set.wood().get(), logSide, logSide);
        simpleBlockItem(set.wood().get(), new ModelFile.UncheckedModelFile(modLoc("block/" + name + "_wood")));

        axisBlock(set.strippedWood().get(), strippedLogSide, strippedLogSide);
        simpleBlockItem(set.strippedWood().get(), new ModelFile.UncheckedModelFile(modLoc("block/stripped_" + name + "_wood")));

        // Planks register their block model and item model in one call, unlike the unchecked item
        // references around them.
        simpleBlockWithItem(set.planks().get(), models().cubeAll(name + "_planks", planksTexture));

        stairsBlock(set.stairs().get(), planksTexture);
        simpleBlockItem(set.stairs().get(), new ModelFile.UncheckedModelFile(modLoc("block/" + name + "_stairs")));

        // The double slab uses the planks block model by path, so the slab needs no full-height
        // model of its own.
        slabBlock(set.slab().get(), modLoc("block/" + name + "_planks"), planksTexture);
        simpleBlockItem(set.slab().get(), new ModelFile.UncheckedModelFile(modLoc("block/" + name + "_slab")));

        fenceBlock(set.fence().get(), planksTexture);
        // Fences and buttons get dedicated inventory models rather than pointing at a block model.
        itemModels().fenceInventory(name + "_fence", planksTexture);

        fenceGateBlock(set.fenceGate().get(), planksTexture);
        simpleBlockItem(set.fenceGate().get(), new ModelFile.UncheckedModelFile(modLoc("block/" + name + "_fence_gate")));

        doorBlockWithRenderType(set.door().get(),
                modLoc("block/" + name + "_door_bottom"),
                modLoc("block/" + name + "_door_top"),
                "cutout");
        // The door item is a flat icon drawn from the top-half texture.
        itemModels().singleTexture(name + "_door", mcLoc("item/generated"), "layer0",
                modLoc("block/" + name + "_door_top"));

        // The trapdoor is built as orientable, and its item points at the bottom variant model.
        trapdoorBlockWithRenderType(set.trapdoor().get(), modLoc("block/" + name + "_trapdoor"), true, "cutout");
        simpleBlockItem(set.trapdoor().get(), new ModelFile.UncheckedModelFile(modLoc("block/" + name + "_trapdoor_bottom")));

        buttonBlock(set.button().get(), planksTexture);
        itemModels().buttonInventory(name + "_button", planksTexture);

        pressurePlateBlock(set.pressurePlate().get(), planksTexture);
        simpleBlockItem(set.pressurePlate().get(), new ModelFile.UncheckedModelFile(modLoc("block/" + name + "_pressure_plate")));

        simpleBlock(set.leaves().get(),
                models().cubeAll(name + "_leaves", modLoc("block/" + name + "_leaves")).renderType("cutout"));
        itemModels().singleTexture(name + "_leaves", mcLoc("item/generated"), "layer0",
                modLoc("block/" + name + "_leaves"));

        // These three hanging-leaf models are referenced by path and not generated here, so the
        // model files must already exist in the resources.
        ModelFile baseModel = new ModelFile.UncheckedModelFile(modLoc("block/hanging_" + name + "_v4_base"));
        ModelFile middleModel = new ModelFile.UncheckedModelFile(modLoc("block/hanging_" + name + "_v1_middle"));
        ModelFile tipModel = new ModelFile.UncheckedModelFile(modLoc("block/hanging_" + name + "_v1_tip"));

        // Waterlogging is left out of the variant keys, so waterlogged and dry states share one
        // model chosen only by SECTION.
        getVariantBuilder(set.hangingLeaves().get()).forAllStatesExcept(state -> {
            HangingLeavesSection section = state.m_61143_(HangingWisteriaLeavesBlock.SECTION);
            // The switch has no default, so adding a section value without a case here stops
            // compilation.
            var model = switch (section) {
                case BASE -> baseModel;
                case MIDDLE -> middleModel;
                case TIP -> tipModel;
            };
            return ConfiguredModel.builder().modelFile(model).build();
        }, HangingWisteriaLeavesBlock.WATERLOGGED);
        // The hanging leaves' item model is written under the _vine name, with a flat texture of
        // the same name.
        itemModels().singleTexture(name + "_vine", mcLoc("item/generated"), "layer0",
                modLoc("block/" + name + "_vine"));
    }

    /**
     * Returns a string taken from the block's registry id, used as the model name for both the
     * flower block and its item.
     */
    private String blockName(RegistryObject<Block> block) {
        return block.getId().m_135815_();
    }
}
