/*
 * Hangs columns of wisteria leaves under a tree's leaf positions during tree decoration. For each
 * leaf position with air below, a probability roll decides whether a column starts there; its
 * length is then rolled and cut short at the first non-air block. Each column is placed with its
 * top block marked BASE, its bottom block TIP and any blocks between MIDDLE. CODEC builds the
 * decorator from the probability and max_hang_length fields.
 */
package io.github.dramebex.kimetsucraft.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.dramebex.kimetsucraft.block.HangingLeavesSection;
import io.github.dramebex.kimetsucraft.block.HangingWisteriaLeavesBlock;
import io.github.dramebex.kimetsucraft.block.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

/**
 * Decorates trees with hanging Wisteria Leaves with sections
 * Used for wisteria trees
 */
public class HangingWisteriaDecorator extends TreeDecorator {
    /**
     * Rejects probability outside 0–1 and max_hang_length outside 1–8, then passes the two values
     * to the constructor in that order.
     */
    public static final Codec<HangingWisteriaDecorator> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.floatRange(0.0F, 1.0F).fieldOf("probability").forGetter(d -> d.probability),
                    Codec.intRange(1, 8).fieldOf("max_hang_length").forGetter(d -> d.maxHangLength)
            ).apply(instance, HangingWisteriaDecorator::new)
    );

    /**
     * The constructor itself does not check these ranges, so only codec-loaded values are
     * guaranteed to be bounded.
     */
    private final float probability;
    private final int maxHangLength;

    public HangingWisteriaDecorator(float probability, int maxHangLength) {
        this.probability = probability;
        this.maxHangLength = maxHangLength;
    }

    @Override
    protected TreeDecoratorType<?> m_6663_() {
        return ModFeatures.HANGING_WISTERIA.get();
    }

    @Override
    public void m_214187_(Context context) {
        RandomSource random = context.m_226067_();

        // Get hanging leaves block state
        BlockState hangingState = getHangingLeavesState();

        // Every leaf position is tried on its own, so neighbouring leaves can each start their own
        // column.
        for (BlockPos leavesPos : context.m_226069_()) {
            BlockPos below = leavesPos.m_7495_();

            // If the block below is air and we pass the probability check
            if (context.m_226059_(below) && random.m_188501_() < probability) {
                // Hang a column of leaves
                int hangLength = 1 + random.m_188503_(maxHangLength);
                // hangLength is 1 plus a value below maxHangLength, so it runs from 1 to
                // maxHangLength; with a max of 3 it is 1, 2 or 3.
                List<BlockPos> column = new ArrayList<>();

                // Stops at the first non-air position, so a column can be shorter than hangLength
                // and never skips over a gap.
                for (int i = 0; i < hangLength; i++) {
                    BlockPos hangPos = below.m_6625_(i);
                    if (context.m_226059_(hangPos)) {
                        column.add(hangPos.m_7949_());
                    } else {
                        break;
                    }
                }

                // Place leaves with appropriate sections
                for (int i = 0; i < column.size(); i++) {
                    HangingLeavesSection section;
                    // Index 0 always wins, so a one-block column is only BASE, two blocks give
                    // BASE then TIP, and four give BASE, MIDDLE, MIDDLE, TIP.
                    if (i == 0) {
                        section = HangingLeavesSection.BASE;
                    } else if (i < column.size() - 1) {
                        section = HangingLeavesSection.MIDDLE;
                    } else {
                        section = HangingLeavesSection.TIP;
                    }

                    // Each block starts from the same default state, and only its SECTION value
                    // changes.
                    BlockState leafState = hangingState.m_61124_(HangingWisteriaLeavesBlock.SECTION, section);
                    context.m_226061_(column.get(i), leafState);
                }
            }
        }
    }

    /**
     * The default state of the wisteria set's hanging leaves block, fetched once per decorate
     * call.
     */
    private BlockState getHangingLeavesState() {
        // Get hanging leaves from Wisteria block set
        return ModBlocks.WISTERIA_SET.hangingLeaves().get().m_49966_();
    }
}
