/*
 * A hanging, waterloggable leaf block whose SECTION is derived from the hanging leaves directly
 * above and below. Placement computes both properties from the target spot. Neighbor updates
 * remove the block when its support above is lost and refresh SECTION on vertical changes. m_6807_
 * corrects SECTION once more when the block replaces a different block.
 */
package io.github.dramebex.kimetsucraft.block;

import io.github.dramebex.kimetsucraft.particle.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 垂れ下がる藤の花の「葉」ブロック。
 *
 * <ul>
 *   <li>選択枠はフルブロック、当たり判定は無し。</li>
 *   <li>上が葉・同種ブロック・下面が頑丈なブロックでなければ維持できない。</li>
 *   <li>{@link #SECTION} は上下の同種ブロックから自動計算する。</li>
 * </ul>
 */
public class HangingWisteriaLeavesBlock extends Block implements SimpleWaterloggedBlock, WisteriaBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    /**
     * State property named "section", holding the three HangingLeavesSection values.
     */
    public static final EnumProperty<HangingLeavesSection> SECTION = EnumProperty.m_61587_("section", HangingLeavesSection.class);
    /**
     * Spans 0 to 16 on every axis, the whole block cell; m_5940_ returns it.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public HangingWisteriaLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is TIP, but m_5573_ overwrites it with the computed value; a lone block, for
        // example, computes BASE.
        this.m_49959_((BlockState)((BlockState)((BlockState)this.f_49792_.m_61090_())
                .m_61124_(WATERLOGGED, false))
                .m_61124_(SECTION, HangingLeavesSection.TIP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{WATERLOGGED, SECTION});
    }

    /** 上側が同種でなければBASE、上下とも同種ならMIDDLE、上側のみ同種なら{@link HangingLeavesSection#TIP} */
    private HangingLeavesSection calculateSection(LevelReader level, BlockPos pos) {
        boolean hangingAbove = level.m_8055_(pos.m_7494_()).m_60734_() instanceof HangingWisteriaLeavesBlock;
        boolean hangingBelow = level.m_8055_(pos.m_7495_()).m_60734_() instanceof HangingWisteriaLeavesBlock;
        // Column of three: the top has none above and is BASE, the middle has both and is MIDDLE,
        // the bottom has only above and is TIP. A block with a hanging block only below is still
        // BASE, because hangingBelow is read only after hangingAbove passes.
        if (!hangingAbove) return HangingLeavesSection.BASE;
        return hangingBelow ? HangingLeavesSection.MIDDLE : HangingLeavesSection.TIP;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        LevelAccessor level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // Only an exact match with Fluids.f_76193_ sets WATERLOGGED; any other fluid at the spot
        // leaves it false.
        boolean waterlogged = level.m_6425_(pos).m_76152_() == Fluids.f_76193_;
        HangingLeavesSection section = this.calculateSection(level, pos);
        return (BlockState)((BlockState)this.m_49966_().m_61124_(WATERLOGGED, waterlogged))
                .m_61124_(SECTION, section);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.m_7494_();
        BlockState aboveState = level.m_8055_(above);
        // Support is judged only from directly above, and the checks are ORed, so a chain survives
        // as long as its top link hangs from a LeavesBlock or from a block passing m_60783_ on its
        // DOWN face.
        return aboveState.m_60734_() instanceof LeavesBlock
                || aboveState.m_60734_() instanceof HangingWisteriaLeavesBlock
                || aboveState.m_60783_(level, above, Direction.DOWN);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Waterlogged states hand Fluids.f_76193_ and its m_6718_ delay to the level on every
        // neighbor update, whatever the direction.
        if ((Boolean)state.m_61143_(WATERLOGGED)) {
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        // Only an update from above can remove the block; changes below or to the sides never do.
        // Replacing the state notifies the block below as well, so losing the top of a chain can
        // cascade downward.
        if (direction == Direction.UP && !this.m_7898_(state, level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        // calculateSection reads only the blocks above and below, so horizontal updates leave
        // SECTION as it is.
        if (direction == Direction.UP || direction == Direction.DOWN) {
            HangingLeavesSection newSection = this.calculateSection(level, pos);
            state = (BlockState)state.m_61124_(SECTION, newSection);
        }
        return state;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Runs only when m_5776_ is false and the block type differs from oldState, not on a plain
        // state change of this same block.
        if (!level.m_5776_() && !state.m_60713_(oldState.m_60734_())) {
            HangingLeavesSection correct = this.calculateSection(level, pos);
            // Writes only when the stored section is wrong, avoiding a redundant block update.
            if (state.m_61143_(SECTION) != correct) {
                level.m_7731_(pos, (BlockState)state.m_61124_(SECTION, correct), 2);
            }
        }
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // A waterlogged state reports Fluids.f_76193_ via m_76068_(false); otherwise the parent's
        // fluid state is used.
        return (Boolean)state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // Returns true only for states that are not waterlogged.
        return !(Boolean)state.m_61143_(WATERLOGGED);
    }

    /** 稀に{@link ModParticles#WISTERIA_PETAL}の花びらが舞う */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // m_188503_(10) gives 0 to 9, so a petal appears on about one call in ten.
        if (random.m_188503_(10) == 0) {
            double x = pos.m_123341_() + random.m_188500_();
            // Example: at pos (10, 64, -3) the particle spawns at x in [10, 11), y 63.95, z in
            // [-3, -2), just under the bottom face, with zero velocity.
            double y = pos.m_123342_() - 0.05;
            double z = pos.m_123343_() + random.m_188500_();
            level.m_7106_((ParticleOptions)ModParticles.WISTERIA_PETAL.get(), x, y, z, 0.0, 0.0, 0.0);
        }
    }
}
