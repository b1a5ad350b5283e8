// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

// Data generation of block states and their models; what it makes is kept in memory (nothing is written here).
public abstract class BlockStateProvider implements DataProvider {
    private final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;
    protected final Map<Block, Object> registeredBlocks = new LinkedHashMap<>();

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper) {
        this.modid = modid;
        this.blockModels = new BlockModelProvider(output, modid, exFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
        this.itemModels = new ItemModelProvider(output, modid, exFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
    }

    protected abstract void registerStatesAndModels();

    /** Runs registerStatesAndModels and answers the block states by block id, then the block and item models. */
    @Override
    public Map<ResourceLocation, Object> run() {
        registerStatesAndModels();
        Map<ResourceLocation, Object> out = new LinkedHashMap<>();
        registeredBlocks.forEach((block, state) -> out.put(key(block), state));
        out.putAll(blockModels.run());
        out.putAll(itemModels.run());
        return out;
    }

    public BlockModelProvider models() {
        return blockModels;
    }

    public ItemModelProvider itemModels() {
        return itemModels;
    }

    public ResourceLocation modLoc(String name) {
        return new ResourceLocation(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return new ResourceLocation(name);
    }

    private ResourceLocation key(Block block) {
        return ForgeRegistries.BLOCKS.getKey(block);
    }

    private String name(Block block) {
        return key(block).m_135815_();
    }

    public ResourceLocation blockTexture(Block block) {
        ResourceLocation name = key(block);
        return new ResourceLocation(name.m_135827_(), "block/" + name.m_135815_());
    }

    public void simpleBlock(Block block, ModelFile model) {
        registeredBlocks.put(block, new ConfiguredModel(model));
    }

    public void simpleBlockItem(Block block, ModelFile model) {
        itemModels().getBuilder(name(block)).parent(model);
    }

    public void simpleBlockWithItem(Block block, ModelFile model) {
        simpleBlock(block, model);
        simpleBlockItem(block, model);
    }

    /**
     * Forge makes variants per axis, with a horizontal model too; this stub registers one vertical
     * model for every state.
     */
    public void axisBlock(Block block, ResourceLocation side, ResourceLocation end) {
        simpleBlock(block, models().withExistingParent(name(block), mcLoc("block/cube_column")).texture("side", side).texture("end", end));
    }

    /**
     * Forge makes straight, inner and outer models keyed side, top and bottom; this stub makes one
     * model keyed texture.
     */
    public void stairsBlock(Block block, ResourceLocation texture) {
        simpleBlock(block, models().singleTexture(name(block), mcLoc("block/stairs"), "texture", texture));
    }

    /**
     * The double-slab texture is ignored here; Forge also makes top and double variants.
     */
    public void slabBlock(Block block, ResourceLocation doubleslab, ResourceLocation texture) {
        simpleBlock(block, models().singleTexture(name(block), mcLoc("block/slab"), "texture", texture));
    }

    public void fenceBlock(Block block, ResourceLocation texture) {
        simpleBlock(block, models().singleTexture(name(block) + "_post", mcLoc("block/fence_post"), "texture", texture));
    }

    public void fenceGateBlock(Block block, ResourceLocation texture) {
        simpleBlock(block, models().singleTexture(name(block), mcLoc("block/template_fence_gate"), "texture", texture));
    }

    public void doorBlockWithRenderType(Block block, ResourceLocation bottom, ResourceLocation top, String renderType) {
        simpleBlock(block, models().withExistingParent(name(block) + "_bottom_left", mcLoc("block/door_bottom_left"))
                .texture("bottom", bottom).texture("top", top).renderType(renderType));
    }

    /**
     * The orientable flag is ignored here; Forge picks orientable templates and also makes top and
     * open models.
     */
    public void trapdoorBlockWithRenderType(Block block, ResourceLocation texture, boolean orientable, String renderType) {
        simpleBlock(block, models().singleTexture(name(block) + "_bottom", mcLoc("block/template_trapdoor_bottom"), "texture", texture)
                .renderType(renderType));
    }

    public void buttonBlock(Block block, ResourceLocation texture) {
        simpleBlock(block, models().singleTexture(name(block), mcLoc("block/button"), "texture", texture));
    }

    public void pressurePlateBlock(Block block, ResourceLocation texture) {
        simpleBlock(block, models().singleTexture(name(block), mcLoc("block/pressure_plate_up"), "texture", texture));
    }

    public VariantBlockStateBuilder getVariantBuilder(Block block) {
        VariantBlockStateBuilder b = new VariantBlockStateBuilder(block);
        registeredBlocks.put(block, b);
        return b;
    }

    public static class VariantBlockStateBuilder {
        private final Block owner;
        private Function<BlockState, ConfiguredModel[]> mapper;

        VariantBlockStateBuilder(Block owner) {
            this.owner = owner;
        }

        /**
         * Forge applies the mapper to every state at once and skips the ignored properties; this
         * stub only stores it.
         */
        public VariantBlockStateBuilder forAllStatesExcept(Function<BlockState, ConfiguredModel[]> mapper, Property<?>... ignored) {
            this.mapper = mapper;
            return this;
        }

        public Block getOwner() {
            return owner;
        }
    }
}
