// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    /** Item of each block, filled when a BlockItem is made for it. */
    public static final Map<Block, Item> ITEM_BY_BLOCK = new HashMap<>();
    /** Block tag contents (empty unless filled: the stand-in loads no tag data). */
    public static final Map<TagKey<Block>, Set<Block>> TAG_CONTENTS = new HashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_; // stateDefinition
    private BlockState defaultState;
    private String registryName;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
    }

    // createBlockStateDefinition
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    // registerDefaultState
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    // defaultBlockState
    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return f_49792_;
    }

    // box: a shape from pixel coordinates (0..16)
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    // asItem
    @Override
    public Item m_5456_() {
        // A block with no item gives null in this stub, unlike Minecraft, which gives air.
        return ITEM_BY_BLOCK.get(this);
    }

    public String getDescriptionId() {
        String name = registryName();
        int colon = name.indexOf(':');
        return colon < 0 ? "block.minecraft." + name : "block." + name.substring(0, colon) + "." + name.substring(colon + 1);
    }

    /** Registry name ("minecraft:stone"), set when the block is registered. */
    public String registryName() {
        if (registryName == null) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
            if (key != null) registryName = key.toString();
        }
        return registryName == null ? "unregistered" : registryName;
    }

    public void setRegistryName(String name) {
        if (this.registryName == null) this.registryName = name;
    }

    public boolean isInTag(TagKey<Block> tag) {
        // Only sets put in TAG_CONTENTS count, so with none filled every block is outside every
        // tag, unlike Minecraft, which fills tags from data packs.
        Set<Block> members = TAG_CONTENTS.get(tag);
        return members != null && members.contains(this);
    }

    // ---- settings read by BlockState and Level ----
    public boolean isAirBlock() {
        return properties.isAir;
    }

    public boolean isReplaceableBlock() {
        return properties.replaceable || properties.isAir;
    }

    public boolean hasCollisionBlock() {
        return properties.hasCollision;
    }

    public int lightEmission(BlockState state) {
        return properties.lightEmission.applyAsInt(state);
    }

    // ---- behaviour the mod's blocks override ----

    // getStateForPlacement
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    // getShape
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.m_83040_() : Shapes.block();
    }

    // getCollisionShape
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    // canSurvive
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    // updateShape
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    // onPlace
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    // onRemove
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    // Forge: the state a tool turns this into (axe strip ...), or null
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ToolAction toolAction, boolean simulate) {
        // Always null in this stub, unlike Forge, whose default gives the vanilla stripping,
        // scraping, flattening and tilling results.
        return null;
    }

    // getFluidState
    public FluidState m_5888_(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    // propagatesSkylightDown
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // Decided by the noOcclusion setting alone in this stub, unlike Minecraft, which lets
        // skylight down only through a shape that is not a full block and holds no fluid.
        return !properties.canOcclude;
    }

    // animateTick (client visuals)
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    // getRenderShape
    public RenderShape m_7514_(BlockState state) {
        return properties.isAir ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    // use
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    // getCloneItemStack
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    // getDrops
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Drops one of the block itself in this stub, unlike Minecraft, which rolls the block's
        // loot table.
        return properties.isAir ? List.of() : List.of(new ItemStack(this));
    }

    @Override
    public String toString() {
        return "Block{" + registryName() + "}";
    }
}
